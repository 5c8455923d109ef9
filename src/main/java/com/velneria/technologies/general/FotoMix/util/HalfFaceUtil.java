/*
 * Finds a face, its eyes and its mouth in a bitmap with OpenCV cascade classifiers, and stores
 * eye, mouth and chin points on a FaceObj. The classifiers are static and shared: initForDetection
 * must load type 1 (face) and type 2 (eyes) before detection runs, and type 3 (mouth) too when
 * needMouth is set. Other static helpers do five jobs: load a JSON face model into map, fill
 * indexMap with point triples, build a left-to-right gradient mask, keep an originalPath-to-result
 * map as JSON in faceobj.xml, and compare mouth and chin distances between the two faces held in
 * HalfFaceCache.
 */
package com.velneria.technologies.general.FotoMix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velneria.technologies.general.FotoMix.R;
import com.velneria.technologies.general.FotoMix.model.FaceObj;
import com.velneria.technologies.general.FotoMix.model.IndexObj;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class HalfFaceUtil {
	/**
	 * Set by initForDetection for detectType 1, 2 and 3; each is set to null when its cascade file
	 * fails to load.
	 */
	static CascadeClassifier mJavaDetector;
	static CascadeClassifier mJavaDetectorEye1;
	static CascadeClassifier mJavaDetectorMouth;
	/**
	 * The most recently copied cascade file; the previous copy is deleted before each new one is
	 * written.
	 */
	static File mCascadeFile;
	static double mAbsoluteFaceSize = 0;
	static double mRelativeFaceSize1 = 0.2;
	static double mRelativeFaceSize2 = 1;
	static Scalar FACE_RECT_COLOR = Scalar.all(133);
	
	/**
	 * Cached copy of the JSON map in faceobj.xml, loaded lazily by getModelPath; a lookup sets it
	 * back to null so the next call rereads the file.
	 */
	public static HashMap<String,String> faceMap;
	public static String originalPath; //用于保存model到文件时的key，保存文件后置为空
	/**
	 * Filled by getModelFromRaw, keyed by FaceObj name; with duplicate names the last entry wins.
	 */
	public static HashMap<String,FaceObj> map=new HashMap<String,FaceObj>(); //索引表
	/**
	 * Filled by initMap with keys 0 to 17; each value holds three point numbers.
	 */
	public static HashMap<Integer,IndexObj> indexMap=new HashMap<Integer,IndexObj>();//点索引表
	public static List<FaceObj> list;//模型
	public static List<FaceObj> listModel=new ArrayList<FaceObj>();
	HashMap<String,Integer> nameIndex=new HashMap<String,Integer>();//点在人脸库中的索引表
	/**
	 * CascadeClassifier loads only from a file path, so the raw resource is first copied into a
	 * private app directory. An unknown detectType copies the file but loads nothing, and IO
	 * errors are printed, not thrown.
	 */
	public static void initForDetection(Context context,String name,int rawId,String filename,int detectType) {
		try {
				InputStream is = context.getResources().openRawResource(
						rawId);
				File cascadeDir = context.getDir(name, Context.MODE_PRIVATE);
				if(mCascadeFile!=null){
					mCascadeFile.delete();
				}
					mCascadeFile = new File(cascadeDir, filename);
					FileOutputStream os = new FileOutputStream(mCascadeFile);
					byte[] buffer = new byte[4096];
					int bytesRead;
					// Copies in 4096-byte chunks until read returns -1 at end of stream.
					while ((bytesRead = is.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
					is.close();
					os.close();
					switch (detectType) {
					case 1:
						mJavaDetector = new CascadeClassifier(
								mCascadeFile.getAbsolutePath());
						// empty() is true when the file could not be parsed; a null detector makes
						// detectFace skip detection.
						if (mJavaDetector.empty()) {
							System.out.println("Failed to load cascade classifier");
							mJavaDetector = null;
						} else
							System.out.println("Loaded cascade classifier from "
									+ mCascadeFile.getAbsolutePath());
						break;
					case 2:

						mJavaDetectorEye1 = new CascadeClassifier(
								mCascadeFile.getAbsolutePath());
						if (mJavaDetectorEye1.empty()) {
							System.out.println("Failed to load cascade classifier");
							mJavaDetectorEye1 = null;
						} else
							System.out.println("Loaded cascade classifier from "
									+ mCascadeFile.getAbsolutePath());
						break;
					case 3:

						mJavaDetectorMouth = new CascadeClassifier(
								mCascadeFile.getAbsolutePath());
						if (mJavaDetectorMouth.empty()) {
							System.out.println("Failed to load cascade classifier");
							mJavaDetectorMouth = null;
						} else
							System.out.println("Loaded cascade classifier from "
									+ mCascadeFile.getAbsolutePath());
						break;
					default:
						break;
					}
					cascadeDir.delete();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Failed to load cascade. Exception thrown: " + e);
			}
		
	}
	/**
	 * Runs the face cascade with scale step 1.1, two neighbours, a 150x150 minimum and the whole
	 * image as the maximum. Returns an empty array when no detector is loaded or detection throws.
	 */
	public static Rect[] detectFace(Mat mRgba){
		int height = mRgba.rows();
		int width = mRgba.cols();
		Size maxSize = new Size(
				width,
				height);
		MatOfRect faces = new MatOfRect();
		try {
			if (mJavaDetector != null)
				mJavaDetector.detectMultiScale(mRgba, faces, 1.1, 2, 2,
						new Size(150, 150), maxSize);
		}
		catch (Exception t) {
			t.printStackTrace();
			System.out.println(t.toString());
		}
		Rect[] facesArray = faces.toArray();
		return facesArray;
	}
	
	/**
	 * Works on a half-size copy (rateScale 2) and scales found points back to full size before
	 * storing them on faceobj. Only the first, widest face is processed.
	 */
	public static Bitmap detection(Bitmap src,boolean needDraw,boolean needRotate,double size,boolean needMouth ,FaceObj faceobj,boolean needExpand) {
		int rateScale=2;
		if (src != null) {
			Mat mRgbaOriginal=new Mat();
			Utils.bitmapToMat(src, mRgbaOriginal);
			Mat mRgba=new Mat();
			// Integer halving, e.g. a 1001x800 bitmap becomes 500x400.
			Imgproc.resize(mRgbaOriginal, mRgba, new Size(mRgbaOriginal.cols()/rateScale,mRgbaOriginal.rows()/rateScale));
			mRgbaOriginal.release();
			Rect[] facesArray=detectFace(mRgba);
			// With no face found, the central 80% is used, e.g. a 500x400 mat gives x=50, y=40,
			// w=400, h=320.
			if(facesArray.length==0){
				Rect faceRect=new Rect();
				faceRect.x=(int)(mRgba.cols()*0.1);
				faceRect.y=(int)(mRgba.rows()*0.1);
				faceRect.width=(int)(mRgba.cols()*0.8);
				faceRect.height=(int)(mRgba.rows()*0.8);
				faceobj.setFace(faceRect);
				facesArray=new Rect[1];
				facesArray[0]=faceRect;
			}else if(facesArray.length>1){
				Rect rect=facesArray[0];
				for(int i=1;i<facesArray.length;i++){
					if(rect.width<facesArray[i].width){
						rect=facesArray[i];
					}
				}
				facesArray[0]=rect;
			}
			for (int i = 0; i < 1; i++) {
				faceobj.setFace(facesArray[i]);
				// Eyes are searched for only in the top 60% of the face rect, so their coordinates
				// are relative to the face origin.
				Rect eyeAreaRect = new Rect(
						facesArray[i].x,
						facesArray[i].y,
						facesArray[i].width,
						(int) ( 0.6 * facesArray[i].height));
				Mat eyeMat = mRgba.submat(eyeAreaRect);
				MatOfRect eyes = new MatOfRect();
				mJavaDetectorEye1.detectMultiScale(eyeMat, eyes);
				Rect[] eye = eyes.toArray();
				eyes.release();
				// Both are in face-local coordinates, e.g. a face 300 wide gives distance 100 and
				// middle 150.
				int distance=facesArray[i].width/3;//眼距
				int middle=facesArray[i].width/2;//中线
				if (eye != null && eye.length > 0) {
					List<Point> leftList=new ArrayList<Point>();//左眼得点集合
					List<Point> rightList=new ArrayList<Point>();//又眼点集合
					int xTotalL=0;//用于计算平均坐标
					int yTotalL=0;
					int xTotalR=0;
					int yTotalR=0;
					for (int j = 0; j < eye.length; j++) {
						Rect rect=eye[j];
						Point p=new Point(rect.x+rect.width/2,rect.y+rect.height/2);
						// Eye centres left of or on the midline count as the left eye, and the
						// others as the right; each side is averaged with integer division, e.g. x
						// 40 and 45 average to 42.
						if(p.x<=middle){
							leftList.add(p);
							xTotalL+=p.x;
							yTotalL+=p.y;
						}else{
							rightList.add(p);
							xTotalR+=p.x;
							yTotalR+=p.y;
						}
					}
					Point left=new Point(0,0);
					Point right=new Point(0,0);
					if(leftList.size()>0){
						left.x=xTotalL/leftList.size();
						left.y=yTotalL/leftList.size();
					}
					if(rightList.size()>0){
						right.x=xTotalR/rightList.size();
						right.y=yTotalR/rightList.size();
					}
					// An x of 0 means that side was not found, so it is mirrored from the other
					// side by distance, e.g. right x 200 gives left x 100.
					if(left.x==0&&right.x>middle){
						left.x=right.x-distance;
						left.y=right.y;
					}else if(right.x==0&&left.x>0){
						right.x=left.x+distance;
						right.y=left.y;
					}
					
					// Adds the face origin, then doubles to full size, e.g. 42 + 50 = 92, then
					// 184.
					left.x=(left.x+facesArray[i].x)*rateScale;
					left.y=(left.y+facesArray[i].y)*rateScale;
	
					right.x=(right.x+facesArray[i].x)*rateScale;
					right.y=(right.y+facesArray[i].y)*rateScale;
					System.gc();
					faceobj.setLeftEye(left);
					faceobj.setRightEye(right);
				} else {
					// With no eyes detected, they are placed a quarter of the width in and a third
					// of the height down, e.g. face (50,40,400,320) gives left (300,292) and right
					// (700,292).
					Rect faceRect=facesArray[i];
					Point left=new Point(0,0);
					Point right=new Point(0,0);
						int valuex=faceRect.width/4;
						int valuey=faceRect.height/3;
						left.x=(faceRect.x+valuex)*rateScale;
						left.y=(faceRect.y+valuey)*rateScale;
						right.x=left.x+2*valuex*rateScale;
						right.y=left.y;
						faceobj.setLeftEye(left);
						faceobj.setRightEye(right);
				}
				if (needMouth) {

					// The mouth is searched for in the bottom third of the face, and the widest
					// hit is kept.
					int h = facesArray[i].height / 3;
					Rect rect = new Rect(facesArray[i].x,
							facesArray[i].y + h*2, facesArray[i].width, h);
					Mat mouthMat = mRgba.submat(rect);
					MatOfRect mouths = new MatOfRect();
					mJavaDetectorMouth.detectMultiScale(mouthMat, mouths);
					Rect[] mouth = mouths.toArray();
					mouths.release();
					if (mouth.length > 1) {
						Rect rectm = mouth[0];
						for (int ii = 1; ii < mouth.length; ii++) {
							if (rectm.width < mouth[ii].width) {
								rectm = mouth[ii];
							}
						}
						mouth[0] = rectm;
					}

					Point mouthP=new Point(0,0);
					if (mouth.length > 0) {

						mouthP.x = facesArray[i].x + mouth[0].x + mouth[0].width/ 2;
						mouthP.y = facesArray[i].y + facesArray[i].height * 2 / 3 + mouth[0].y + mouth[0].height/ 2;
						mouthP.x*=rateScale;
						mouthP.y*=rateScale;
						// A mouth more than 20 full-size pixels off the face centre line is
						// snapped onto it.
						double dis=(facesArray[i].x+middle)*rateScale;
						if(Math.abs(mouthP.x-dis)>20){
							mouthP.x=dis;
						}
					} else {
						// With no mouth found, x is midway between the eyes and y is four fifths
						// of the face width below its top, e.g. (40+320)*2 = 720.
						Rect faceRect=facesArray[i];
						mouthP.x=faceobj.getRightEye().x-(faceobj.getRightEye().x-faceobj.getLeftEye().x)/2;
						mouthP.y=(faceRect.y + faceRect.width*4/5)*rateScale;
					}
					faceobj.setMouth(mouthP);
				}
				// In this branch the face rect is scaled up in place and a chin point is added.
				// The method returns null. Without needMouth, getMouth() may be unset here.
				if (!needRotate) {
					// The chin sits below the mouth by half the mouth-to-left-eye vertical gap,
					// e.g. mouth 720 and eye 292 give 934, clamped to the last row. With
					// needExpand, each point coordinate is then multiplied by 1.2, e.g. 184
					// becomes 220.8.
					Rect face=faceobj.getFace();
					face.x*=rateScale;
					face.y*=rateScale;
					face.width*=rateScale;
					face.height*=rateScale;
					float rate=0;
					if(needExpand){
						rate=0.2f;
					}
					Point chin=new Point(0,0);
					chin.x=faceobj.getMouth().x;
					double dis=(faceobj.getMouth().y -faceobj.getLeftEye().y)/2;
					chin.y=faceobj.getMouth().y+dis;
					if(chin.y>=src.getHeight()){
						chin.y=src.getHeight()-1;
					}
					mRgba.release();
					faceobj.setChin(chin);
					Point leftEyeSecond = faceobj.getLeftEye();
					Point rightEyeSecond = faceobj.getRightEye();
					Point mouthSecond = faceobj.getMouth();
					Point chinSecond = faceobj.getChin();
					leftEyeSecond.x+=leftEyeSecond.x*rate;
					leftEyeSecond.y+=leftEyeSecond.y*rate;
					rightEyeSecond.x+=rightEyeSecond.x*rate;
					rightEyeSecond.y+=rightEyeSecond.y*rate;
					mouthSecond.x+=mouthSecond.x*rate;
					mouthSecond.y+=mouthSecond.y*rate;
					chinSecond.x+=chinSecond.x*rate;
					chinSecond.y+=chinSecond.y*rate;
					faceobj.setLeftEye(leftEyeSecond);
					faceobj.setRightEye(rightEyeSecond);
					faceobj.setMouth(mouthSecond);
					faceobj.setChin(chinSecond);
					return null;
				}
			}
			// The returned bitmap is half size, while the stored eye points are full size; the
			// rotation angle depends only on their ratio.
			Bitmap bitmap = Bitmap.createBitmap(mRgba.cols(),mRgba.rows(), Bitmap.Config.RGB_565);
			Utils.matToBitmap(mRgba, bitmap, true);
			mRgba.release();
			if (needRotate) {
				Point p0 = faceobj.getRightEye();
				Point p1 = faceobj.getLeftEye();
				// The angle is atan2(|dy|,|dx|) in degrees, e.g. dy 10 and dx 100 give about 5.71,
				// or 354.29 when the right eye is lower. The rotation is about (0,0), and the
				// unrotated bitmap is recycled.
				double x = Math.abs(p0.y - p1.y);
				double y = Math.abs(p0.x - p1.x);
				double value1 = Math.atan2(x, y);
				float value = (float) Math.toDegrees(value1);
				if (p0.y > p1.y) {
					value = 360 - value;
				}
				System.out.println("***value***" + value);
				if (value != 0) {
					Matrix m = new Matrix();
					m.postRotate(value, 0, 0);
					Bitmap showImage = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					bitmap.recycle();
					return showImage;
				}
			}
			return bitmap;
		}
		return null;
	}

	 /**
	  * Calling this again overwrites the same 18 keys.
	  */
	 public static void initMap(){
	    	generate(0,8,7,9);
	    	generate(1,8,7,10);
	    	generate(2,8,9,4);
	    	generate(3,7,9,11);
	    	generate(4,8,10,5);
	    	generate(5,7,10,11);
	    	generate(6,8,4,5);
	    	generate(7,9,4,6);
	    	generate(8,9,11,6);
	    	generate(9,10,5,2);
	    	generate(10,4,5,2);
	    	generate(11,4,6,3);
	    	generate(12,11,6,3);
	    	generate(13,10,2,0);
	    	generate(14,4,2,3);
	    	generate(15,11,3,1);
	    	generate(16,2,0,3);
	    	generate(17,3,1,0);
	    }
	    public static void generate(int index, int p1, int p2, int p3) {
	    	IndexObj p=new IndexObj(p1, p2, p3);
	        indexMap.put(index, p);
	    }
		/**
		 * Parses R.raw.model as a JSON list of FaceObj with Gson into list, then indexes it by
		 * name into map. Failures are printed and leave map as far as it was filled.
		 */
		public static void getModelFromRaw(Context context){
			try (InputStream in = context.getResources().openRawResource(R.raw.model)) {
				String result=inputStream2String(in);
				Gson gson=new Gson();
				list=gson.fromJson(result, new TypeToken<ArrayList<FaceObj>>(){}.getType() );
				for(FaceObj obj:list){
					map.put(obj.getName(), obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static String inputStream2String(InputStream in) throws IOException {
	   	       
	        ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        byte[] b = new byte[4096];  
	        for (int n; (n = in.read(b)) != -1;) {  
	            // The bytes are decoded once at the end, so a multi-byte character split across
	            // 4096-byte chunks stays whole.
	            out.write(b, 0, n);  
	        }  
	        // Decodes with the platform default charset.
	        return out.toString();  
	    }
		/**
		 * Builds a 640-row, 320-column float mask of 20 vertical strips, each 16 columns wide.
		 * With isleft set, values rise from 0 to 0.95 left to right; otherwise they fall from 0.95
		 * to 0, e.g. strip 3 (columns 48–63) gets 0.15 or 0.80.
		 */
		public static Mat initialMat(boolean isleft){
			Mat m1 = new Mat(new Size(320,640),CvType.CV_32FC1);
			double eWidth=16;
			double[] rates=new double[]{0.95, 0.90, 0.85, 0.80, 0.75, 0.70, 0.65, 0.60, 0.55, 0.50, 0.45, 0.40, 0.35, 0.3,0.25, 0.2, 0.15, 0.1, 0.05,0};
			double[] rates1=new double[]{0.0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.30, 0.35, 0.40, 0.45, 0.50, 0.55, 0.6, 0.65,0.7, 0.75, 0.8, 0.85, 0.9,0.95};
			for(int i=0;i<20;i++){
				Rect eRect=new Rect();
				eRect.x=(int) (i*eWidth);
				eRect.y=0;
				eRect.width=(int) eWidth;
				eRect.height=m1.rows();
				double value;
				if(isleft){
					value=rates1[i];
				}else{
					value=rates[i];
				}
				if(value<0){
					value=0;
				}else if(value>1){
					value=1;
				}
				m1.submat(eRect).setTo(Scalar.all(value));
			}
			return m1;
		}
		/**
		 * Three modes over the originalPath-to-result map in faceobj.xml. delete removes the
		 * resultName key. needSave false looks up originalPath without writing. needSave true
		 * stores originalPath to resultName. Writing modes rewrite the file, clear originalPath
		 * and return resultName; without delete, an unset originalPath returns null.
		 */
		public static String getModelPath(String resultName,boolean needSave,boolean delete) {
			 
		      String result;
		      if(!delete&&(originalPath==null||originalPath.equals(""))){
		    	  return null;
		      }
		      String path=CameraHelper.getResultFaceobjPath();
		      String objpath=path+File.separator+"faceobj.xml";
		      File f = null;
				try {
					f = new File(objpath);
					// A missing file is created empty; a pure lookup then has nothing to find and
					// returns null.
					if(!f.exists()){
						f.createNewFile();
						if(!needSave){
							return null;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Gson gson=new Gson();
		      if(faceMap==null){
		    	  String readStr="";
				      FileReader fileread;
					try {
						fileread = new FileReader(f);
						  BufferedReader bufread = new BufferedReader(fileread);
					      String read = null;
					      try (bufread) {
						      while((read=bufread.readLine())!=null){
						    	  readStr=readStr+read+"\r\n";
						      }
					      }catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		      // Lines are rejoined with \r\n; an empty file leaves faceMap null, so the branches
		      // below check for it.
		      faceMap=gson.fromJson(readStr,new TypeToken<HashMap<String,String>>(){}.getType());
		      }
		      if(delete){//删除路径
		    	  if(faceMap==null){
		    		  return null;
		    	  }else{
		    		  faceMap.remove(resultName);
		    	  }
		      }else{
		    	  if(!needSave){//获取
		    	  if(faceMap==null){
		    		  return null;
		    	  }
		    	  result=faceMap.get(originalPath);
		    	  faceMap=null;
		    	  return result;
		    	  }
		    	  if(faceMap==null){
		    		  faceMap=new HashMap<String,String>();
		    	  }
		    	  faceMap.put(originalPath, resultName);
			  }
			  String content = gson.toJson(faceMap);
			  FileOutputStream fop = null;
			  try {
				  fop = new FileOutputStream(f);
				  // Encodes with the platform default charset.
				  byte[] contentInBytes = content.getBytes();
				  fop.write(contentInBytes);
				  fop.flush();
				  fop.close();
			  } catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fop != null) {
						fop.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			  originalPath=null;
			  result=resultName;
		      return result;
		}
		/**
		 * Needs both HalfFaceCache faces to have eyes, mouth and chin set, as in detection's
		 * non-rotating branch with needMouth. For each face it measures the mouth-to-chin distance
		 * and the distance from the eye midpoint (at the left eye's height) to the mouth. Each
		 * stored value is the first face's distance minus the second's, e.g. chin distances 214
		 * and 200 give chinValue 14.
		 */
		public static void calculateDelt(){
			Point leftEyeFirst = HalfFaceCache.leftFaceObj.getLeftEye();
			Point rightEyeFirst = HalfFaceCache.leftFaceObj.getRightEye();
			Point mouthFirst = HalfFaceCache.leftFaceObj.getMouth();
			Point chinFirst = HalfFaceCache.leftFaceObj.getChin();
			Point leftEyeSecond = HalfFaceCache.RightFaceObj.getLeftEye();
			Point rightEyeSecond = HalfFaceCache.RightFaceObj.getRightEye();
			Point mouthSecond = HalfFaceCache.RightFaceObj.getMouth();
			Point chinSecond = HalfFaceCache.RightFaceObj.getChin();
			double distanceLeft = Math.sqrt(Math.pow(mouthFirst.x-chinFirst.x, 2)+Math.pow(mouthFirst.y-chinFirst.y, 2));
			double distanceRight =  Math.sqrt(Math.pow(mouthSecond.x-chinSecond.x, 2)+Math.pow(mouthSecond.y-chinSecond.y, 2));
			double xFirst=leftEyeFirst.x+(rightEyeFirst.x-leftEyeFirst.x)/2;
			double yFirst=leftEyeFirst.y;
			double xSecond=leftEyeSecond.x+(rightEyeSecond.x-leftEyeSecond.x)/2;
			double ySecond=leftEyeSecond.y;
			double distanceLeftMouth =  Math.sqrt(Math.pow(xFirst-mouthFirst.x, 2)+Math.pow(yFirst-mouthFirst.y, 2));
			double distanceRightMouth =  Math.sqrt(Math.pow(xSecond-mouthSecond.x, 2)+Math.pow(ySecond-mouthSecond.y, 2));
			double ratechin = distanceLeft - distanceRight;
			double rateMouth = distanceLeftMouth - distanceRightMouth;
			HalfFaceCache.mouthValue=rateMouth;
			HalfFaceCache.chinValue=ratechin;
		}
}
