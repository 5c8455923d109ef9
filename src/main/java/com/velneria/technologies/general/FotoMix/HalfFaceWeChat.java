/*
 * WeChat share screen that takes all of its behaviour from WechatShareActivity.
 */
package com.velneria.technologies.general.FotoMix;

import com.velneria.technologies.general.SnowCommon.WechatShareActivity;

public class HalfFaceWeChat extends WechatShareActivity {

}
