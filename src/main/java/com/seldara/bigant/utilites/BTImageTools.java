package com.seldara.bigant.utilites;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers for video frames, image file checks, saving and overlaying bitmaps.
 */
public class BTImageTools {




	/**
	 * @Title: getVideoThumbnail
	 * @Description: to get the frame bitmap of the video file
	 * @param filePath
	 * @return Bitmap
	 * @throws IOException
	 */ 
	public static Bitmap getVideoThumbnail(String filePath) throws IOException {  
		Bitmap bitmap = null;  
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
		// Read or release failures are only logged, so callers get null rather than an exception.
		try   
		{  
			retriever.setDataSource(filePath);  
			bitmap = retriever.getFrameAtTime();  
		}   
		catch(IllegalArgumentException ex)   
		{  
			ex.printStackTrace();
		}   
		catch (RuntimeException ex)   
		{  
			ex.printStackTrace();
		}   
		finally   
		{  
			try  
			{  
				retriever.release();  
			}   
			catch (RuntimeException ex)   
			{  
				ex.printStackTrace();
			}  
		}  
		return bitmap;  
	}
	
	
	/**
	 * @Title: isImageFile
	 * @Description: quickly check the file type is image
	 * @param filePath
	 * @return boolean
	 */ 
	public static boolean isImageFile(String filePath){
		// Only the text after the last dot is compared, ignoring case; a path without a dot
		// compares the whole path.
		String extension = filePath.substring(filePath.lastIndexOf(".")+1);
		if(extension.equalsIgnoreCase("jpg")||extension.equalsIgnoreCase("bmp")
				||extension.equalsIgnoreCase("jpeg")||extension.equalsIgnoreCase("png")){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * @Title: saveImage
	 * @Description: to save the bitmap as a JPEG file in the photo folder
	 * @param imageBitmap
	 * @return String
	 * @throws IOException
	 */ 
	public static String saveImage(Bitmap imageBitmap) throws IOException{
		// The UUID is wrapped in "%7B" and "%7D", the percent-encoded braces; upper-casing gives
		// names like "%7BABCD...%7D.jpg".
		String imageName =  "%7B" + UUID.randomUUID().toString() + "%7D";
		String strImgPath =  BTStaticPath.PHOTO_FOLDER
				+ imageName.toUpperCase(Locale.getDefault()) + ".jpg";
		File imageFile = new File(strImgPath);
		imageFile.createNewFile();
		FileOutputStream fos = new FileOutputStream(imageFile);
		imageBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
		fos.flush();  
		fos.close();
		return strImgPath;
	}
	/**
	 * @Title: stringtoBitmap
	 * @Description: to create watermark bitmap
	 * @param string
	 * @param context
	 * @param logoid
	 * @return Bitmap
	 */ 
	public static Bitmap stringtoBitmap(final String string,Context context, int logoid) {  
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;  

		// Sizes scale with density: at density 2 the text is 56px with its baseline at x 16, y 64.
		float height = 32 * scale;  
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), logoid);
		// Decoded resources may be immutable, so drawing happens on a mutable ARGB_8888 copy.
		bm = bm.copy(Bitmap.Config.ARGB_8888, true);  
		Canvas canvas = new Canvas(bm);  
		TextPaint paint = new TextPaint();  
		int color = Color.WHITE;
		paint.setColor(color);  
		paint.setTextSize((float) (28*scale));  
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawText(string, 8*scale, height, paint);  
		return bm;  
	}  


	/**
	 * @Title: toGrayscale
	 * @Description: to overlay a translucent gray layer on a copy of the bitmap
	 * @param bmp
	 * @return Bitmap
	 */ 
	public static Bitmap toGrayscale(Bitmap bmp)   
	{   
		// Colors are not converted; a gray fill with alpha 0xB3 (about 70%) is drawn over a copy,
		// leaving the input untouched.
		int width, height;   
		height = bmp.getHeight();   
		width = bmp.getWidth();   

		Bitmap bmpGrayscale = bmp.copy(Bitmap.Config.ARGB_8888, true);  ;   
		// Allocates width*height ints; a 1000x1000 bitmap needs 4 MB here plus the overlay bitmap.
		int[] pixels = new int[height * width];
		for(int k = 0; k < pixels.length; k++){
			pixels[k] = 0xB3525252;
		}

		Canvas c = new Canvas(bmpGrayscale);
		c.drawBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888) , 0, 0, new Paint());
		return bmpGrayscale;   
	}   



	/** 用系统的查看程序打开图片 */
	public static void showBigImage(Context context, String path) {
		BTFileUtil.openFile(new java.io.File(path), context);
	}
}
