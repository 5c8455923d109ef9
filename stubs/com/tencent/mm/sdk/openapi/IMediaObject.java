// Stand-in for the WeChat SDK: what a message carries.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
