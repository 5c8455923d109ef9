package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;

/**
 * Copies the image named by the extra "resultPath" into the public Pictures folder under the app
 * folder name, tells the media scanner, says where it went and finishes. Has no layout.
 */
public class SaveToGalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The copy keeps the source file's name.
		File src = new File(getIntent().getStringExtra("resultPath"));
		File folder = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				SnapCommonApplication.instance.getAppFolderName());
		// Makes the folder on first use. A folder that already exists is left as it is.
		folder.mkdirs();
		File dest = new File(folder, src.getName());
		MediaHelper.copyFile(src.getPath(), dest.getPath());
		// Asks the media scanner to index the copy so that gallery apps list it.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
		Toast.makeText(this, "Saved to " + dest.getPath(), Toast.LENGTH_LONG).show();
		finish();
	}
}
