/*
 * Static fields shared by any code that reads them: source bitmaps and their follow-ups, a cut
 * result, face landmarks and two FaceObj, two Mats, two doubles and a path. clearallcache recycles
 * every Bitmap field but keeps the references, so each must be reassigned before drawing. It also
 * sets both FaceObj fields to null and leaves the points, Mats, numbers and path unchanged.
 */
package com.velneria.technologies.general.FotoMix.util;

import android.graphics.Bitmap;

import com.velneria.technologies.general.FotoMix.model.FaceObj;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class HalfFaceCache {
   public static Point RightEye;
   public static Point leftEye;
   public static Point mouth;
   public static Point chin; 
   public static Bitmap first;
   public static Bitmap second;
   public static Bitmap firstNext;
   public static Bitmap secondNext;
   public static Bitmap cutResultBitmap;
   public static FaceObj leftFaceObj = new FaceObj();
   public static FaceObj RightFaceObj = new FaceObj();
   public static Mat left;
   public static Mat right;
   public static double chinValue;
   public static double mouthValue;
   public static String path;
   public static void clearallcache(){
	   if(first!=null) first.recycle();
	   if(second!=null) second.recycle();
	   if(firstNext!=null) firstNext.recycle();
	   if(secondNext!=null) secondNext.recycle();
	   if(cutResultBitmap!=null) cutResultBitmap.recycle();
	   if(leftFaceObj!=null) leftFaceObj=null;
	   if(RightFaceObj!=null) RightFaceObj=null;
	  
   }
}
