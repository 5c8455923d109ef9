/*
 * Static OpenCV helpers that turn an Android Bitmap into a Mat, apply an effect and convert the
 * result into a new Bitmap. The effects are blacking out part of an image, swapping in the right
 * part of a second image, a blur or gray mix feathered through a mask, cartoon and pencil styles
 * built from Sobel and Laplacian edges, and mirroring; calcCropRect finds the bounding box of the
 * largest outer contour in a Mat. Each method releases the Mats it creates; doBlur(Mat, Mat) also
 * releases the Mat passed in, while flipImage and calcCropRect leave their input with the caller.
 */
package com.velneria.technologies.general.FotoMix.util;

import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.common.util.FeatherEffectHelper;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EffectUtil {

	// 高斯模糊卷积核大小
	static int k = 19;

    /**
     * @param src 截取源 bitmap
     * @param percent 截取范围（左 x%）
     */
	public static Bitmap getLeftHalfSrc(Bitmap src , double percent) {
        Mat oMat = new Mat(); // 原始 Mat
        Utils.bitmapToMat(src, oMat,false);
        // 将右边部分覆盖为黑色
        Rect rect = new Rect((int)(oMat.cols() * percent), 0,
                (int)(oMat.cols() * (1 - percent)), oMat.rows());
        // The black band starts at cols × percent and runs to the right edge: with 1000 columns
        // and percent 0.4, columns 400 to 999 turn black and columns 0 to 399 keep the source.
        oMat.submat(rect).setTo(new Scalar(0, 0, 0));
        // 创建一个空的 Bitmap 用于填充 Mat 的数据
        Bitmap bmp1 = Bitmap.createBitmap(oMat.cols(), oMat.rows(),
                Bitmap.Config.ARGB_8888);
        // 将 Mat 中的数据填充到 Bitmap 上
        Utils.matToBitmap(oMat, bmp1);
        oMat.release();// 释放掉 Mat
        return bmp1;
    }

    /**
     * @param src1 素材1
     * @param src2 素材2
     * @param percent 基于素材1，素材2进行替换的百分比（基于 X 轴，对应素材1截取百分比）
     */
    public static Bitmap doExchange( Bitmap src1, Bitmap src2, double percent) {
    	  Mat s1 = new Mat();
          Utils.bitmapToMat(src1, s1,false);
          Mat s2 = new Mat ();
          Utils.bitmapToMat(src2, s2,false);
          
          // src2 is stretched to src1's size first, so the same Rect fits both images.
          Imgproc.resize(s2, s2, s1.size());
          
          Rect rect = new Rect((int)(s1.cols() * percent), 0,
                  (int)(s1.cols() * (1 - percent)), s1.rows());
          
         // With percent 0.3 on a 1000-column image, columns 300 onward come from src2 and the rest
         // from src1; the RGB_565 output drops alpha.
         s2.submat(rect).copyTo(s1.submat(rect));
         Bitmap bmp1 = Bitmap.createBitmap(s1.cols(), s1.rows(), Bitmap.Config.RGB_565);
         Utils.matToBitmap(s1, bmp1);
         s1.release();
         s2.release();
         return bmp1;
      }
    
	/**
	 * 人脸检测的函数
	 * @param src 源图片Bitmap
	 */
    public static void faceDetection(Bitmap src) {
    }
    
    public static Bitmap doBlur(Mat s, Mat mask ){
    	float sharpness = 0.08f;
        Mat src1 = new Mat();
         // The mask sets the output size, so the source is stretched to it before blurring; the
         // incoming Mat is released right after, so callers must not use it again.
         Imgproc.resize(s, src1, mask.size());
          s.release();
         Mat original = src1.clone();
         Mat dst  = new Mat();
         // Sigma 0 makes OpenCV derive sigma from the 19×19 kernel; k is one static value shared
         // by every call.
         Imgproc.GaussianBlur(src1, dst, new Size(k,k),0);
       src1.release();
       
       Mat weightMask = FeatherEffectHelper.createFloatWeightMapForFeather(mask, sharpness);
       // The blurred and unblurred copies are mixed pixel by pixel, with weights built from the
       // mask at sharpness 0.08.
       Mat result = FeatherEffectHelper.featherEffect(dst, original, weightMask);
       
       Bitmap bmp1 = Bitmap.createBitmap(result.cols(), result.rows(), Bitmap.Config.RGB_565);
       Utils.matToBitmap(result, bmp1);
       dst.release();
       original.release();
       weightMask.release();
       result.release();
       
        return bmp1;
    }

    public static Bitmap doBlur(Bitmap bgBmp,Mat mask){
    	Mat s = new Mat();
         Utils.bitmapToMat(bgBmp, s,false);
        // Ownership of s passes to doBlur(Mat, Mat), which releases it.
        return doBlur(s,mask);
    }

    public static Bitmap processBlackColor(Bitmap bgBmp,float sharpness,Mat mask){

        Mat s = new Mat();
        Utils.bitmapToMat(bgBmp, s,false);
        
        Mat src1 = new Mat();
         Imgproc.resize(s, src1, mask.size());
          s.release();
          
         Mat gray = new Mat();
         Imgproc.cvtColor(src1, gray, Imgproc.COLOR_BGR2GRAY);
        
         Mat tat = new Mat();
         // The gray image is expanded back to four channels so it matches the four-channel colour
         // copy when the two are mixed through the mask weights.
         Imgproc.cvtColor(gray, tat, Imgproc.COLOR_GRAY2RGBA);
       
       Mat weightMask = FeatherEffectHelper.createFloatWeightMapForFeather(mask, sharpness);
       Mat result = FeatherEffectHelper.featherEffect(tat, src1, weightMask);

       Bitmap bmp1 = Bitmap.createBitmap(result.cols(), result.rows(), Bitmap.Config.RGB_565);
       Utils.matToBitmap(result, bmp1);
       src1.release();
       gray.release();
       tat.release();
       weightMask.release();
       result.release();
       return bmp1;
    }

    //卡通画效果
    public static Bitmap cartoonEffect(Bitmap srcbm) {
    	Mat mRgba= new Mat();
    	Utils.bitmapToMat(srcbm, mRgba,false);
        // The work uses three channels from here on; RGB2RGBA before output restores an opaque
        // alpha.
        Imgproc.cvtColor(mRgba, mRgba, Imgproc.COLOR_RGBA2RGB);
        Mat mGrayMat = new Mat(mRgba.rows(), mRgba.cols(), CvType.CV_8UC3);
        Imgproc.cvtColor(mRgba, mGrayMat, Imgproc.COLOR_BGR2GRAY);
        
        Mat src_gray=  mRgba.clone();
        Mat smoothMat = new Mat();
        Imgproc.GaussianBlur(src_gray, smoothMat, new Size(3, 3), 0);//3*3卷积核，标准差为0
        // mGrayMat now holds an edge-preserving smoothing of the three-channel colour image; this
        // is the base the edges are subtracted from.
        Imgproc.bilateralFilter(src_gray, mGrayMat, 5, 150, 150);
        
        Mat edge =sobelEdgeDetect(smoothMat);
        edge.convertTo(edge, CvType.CV_8UC3);
        // 8-bit subtraction clamps at 0, so edges weaker than 30 vanish; an edge of 100 becomes 70
        // and darkens that pixel by 70 in every channel.
        Core.subtract(edge, Scalar.all(30.0), edge);
        Core.subtract(mGrayMat, edge, mGrayMat);
        Imgproc.cvtColor(mGrayMat, mGrayMat, Imgproc.COLOR_RGB2RGBA);
        Imgproc.GaussianBlur(mGrayMat, mGrayMat, new Size(3, 3), 1);//3*3卷积核，标准差为1
       
        mRgba.release();
        src_gray.release();
        smoothMat.release();
        edge.release();
        Bitmap bmp1 = Bitmap.createBitmap(mGrayMat.cols(), mGrayMat.rows(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(mGrayMat, bmp1);
        mGrayMat.release();
        
        return bmp1;
    }

    
    //sobel边缘检测-检测图像的水平边缘和垂直边缘的梯度值和方向
    public static Mat sobelEdgeDetect(Mat src){
        Mat grad_x = new Mat();
        Mat grad_y = new Mat();
        Mat abs_grad_x = new Mat();
        Mat abs_grad_y = new Mat();
        Mat dst = new Mat();
        // Signed 16-bit output keeps negative gradients, which convertScaleAbs then turns into
        // 8-bit magnitudes.
        Imgproc.Sobel(src, grad_x, CvType.CV_16S, 1, 0, 3, 1, 0, Core.BORDER_DEFAULT);//这里用CV_16S
        Core.convertScaleAbs(grad_x, abs_grad_x);//输出的part1

        Imgproc.Sobel(src, grad_y, CvType.CV_16S, 0, 1, 3, 1, 0, Core.BORDER_DEFAULT);//这里用CV_16S
        Core.convertScaleAbs(grad_y, abs_grad_y);//输出的part2
        // Averages the two magnitudes: |gx| 200 and |gy| 100 give 150.
        Core.addWeighted(abs_grad_x, 0.5, abs_grad_y, 0.5, 0, dst);//输出的part3
        grad_x.release();
        grad_y.release();
        abs_grad_x.release();
        abs_grad_y.release();
        return dst;
    }
    
  //铅笔画
    public static Bitmap pencilSketchConversion(Bitmap srcbm) {
    	 Mat mRgba= new Mat();
     	 Utils.bitmapToMat(srcbm, mRgba,false);
         // Alpha is dropped so the inversion and mixing below leave it out; RGB2RGBA then makes
         // the result opaque.
         Imgproc.cvtColor(mRgba, mRgba, Imgproc.COLOR_RGBA2RGB);
    	 
         Mat mGrayMat = mRgba.clone();
         Mat invertMat = new Mat(mRgba.rows(), mRgba.cols(), CvType.CV_8UC3);
         Mat smoothMat = new Mat(mRgba.rows(), mRgba.cols(), CvType.CV_8UC3);
         Mat smoothMat1 = new Mat();
         Imgproc.GaussianBlur(mGrayMat, smoothMat, new Size(0, 0), 3);//标准差为3，卷积核由标准差计算
         Imgproc.GaussianBlur(mGrayMat, smoothMat1, new Size(3, 3), 0);//3*3卷积核，标准差为0
         
         Mat src_gray=  smoothMat1.clone();
         // The wide blur is inverted and then mixed with the image.
         Core.bitwise_not(smoothMat, invertMat);
         // Flat areas land on a mid tone: a value of 200 whose blur is also 200 gives 0.58 × 200 +
         // 0.42 × 55 ≈ 139.
         Core.addWeighted(mGrayMat, 0.58, invertMat, 0.42, 0, mGrayMat);
         smoothMat.release();
         invertMat.release();
         
         Mat edge=LaplacianEdge( src_gray);
         // Converting the signed Laplacian to 8 bits clamps negative responses to 0 and caps at
         // 255; subtracting 10 then removes the faintest edges before they darken the mix.
         edge.convertTo(edge, CvType.CV_8UC3);
         Core.subtract(edge, Scalar.all(10.0), edge);
         Core.subtract(mGrayMat, edge, mGrayMat);
         Imgproc.cvtColor(mGrayMat, mGrayMat, Imgproc.COLOR_RGB2RGBA);
         
         Bitmap bmp1 = Bitmap.createBitmap(mGrayMat.cols(), mGrayMat.rows(), Bitmap.Config.ARGB_8888);
         Utils.matToBitmap(mGrayMat, bmp1);
         src_gray.release();
         smoothMat1.release();
         
         mRgba.release();
         mGrayMat.release();
         
         edge.release();
        return bmp1;

    }
    
    //拉普拉斯边缘检测-使用二阶倒数为0的位置作为边缘位置（可作为模糊效果的检查）
    public static Mat LaplacianEdge(Mat src) {
        int kernel_size = 3;
        int scale = 1;
        int delta = 0;
        int ddepth = CvType.CV_16S;
        Mat dst = new Mat();
        Imgproc.Laplacian(src, dst, ddepth, kernel_size, scale, delta, Core.BORDER_DEFAULT);

        return dst;
    }
    
    
    //图像水平翻转
    public static Bitmap flipImage(Mat oMat,int w,int h){
        Mat mat2 = new Mat();
        // oMat is neither changed nor released; the mirrored copy is stretched to w × h before
        // conversion.
        Core.flip(oMat, mat2, 1);// 1水平翻转（0是垂直翻转，-1是水平+垂直翻转）
        Imgproc.resize(mat2, mat2,new Size(w, h));
        Bitmap bmp1 = Bitmap.createBitmap(mat2.cols(), mat2.rows(),
                Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat2, bmp1);
        mat2.release();
        return bmp1;
    }
    
    public static Rect calcCropRect(Mat mat){
    	// Only outer contours are collected, so holes inside a shape do not count.
    	List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
    	Mat hierarchy = new Mat();

    	// 找出轮廓
    	Imgproc.findContours(mat, contours, hierarchy,
    			Imgproc.RETR_EXTERNAL,
    			Imgproc.CHAIN_APPROX_NONE );

    	// With no contours this array is empty, and an empty Rect is returned.
    	Rect[] boundRect = new Rect[contours.size()];
    	double maxArea = 0;
    	int index = 0;
    	int count = 0;
    	for(int i=0; i< contours.size(); i++){
    		double contourArea = Imgproc.contourArea(contours.get(i));
    		// Strict > keeps the first of equally large contours; if every contour has zero area,
    		// index stays 0 and the first contour's box is returned.
    		if(contourArea > maxArea){
    			maxArea = contourArea;
    			index = count;
    		}
    		boundRect[count] = Imgproc.boundingRect(contours.get(i));
    		count++;
    	}
    	// 释放和清除
    	hierarchy.release();
    	contours.clear();
    	// 返回面积最大轮廓的包围矩形
    	return count == 0 ? new Rect() : boundRect[index];
    }
}
