/*
 * Helpers for storing camera captures and checking storage. addImage writes a JPEG file, either a
 * compressed Bitmap or raw bytes, reads its rotation, and inserts a row in the internal MediaStore
 * table. hasStorage checks the external storage state and, for write access, whether
 * CAMERA_IMAGE_BUCKET_NAME can be created and written. deletePhotos clears .jpg files from that
 * same directory. ImageListParam and DataLocation carry list query settings through a Parcel.
 */
package com.melrolia.fqc.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageManager {

    private static final String TAG = "ImageManager";
    private static final Uri STORAGE_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	public static final String CAMERA_IMAGE_BUCKET_NAME = "/data/data/com.melrolia.fqc/";
    
    /**
     * Distinct single-bit flags (values 1, 4, 8, 16, 32), so several can be combined with bitwise
     * OR and tested with AND.
     */
    public static final int INCLUDE_IMAGES = 1 << 0;
    public static final int INCLUDE_VIDEOS = 1 << 2;
    public static final int INCLUDE_ALL_DRM_FILES = 1 << 3;
    public static final int INCLUDE_ONLY_FORWARDABLE = 1 << 4;
    public static final int INCLUDE_ONLY_WALLPAPERS = 1 << 5;
    public static final String EXTRA_IMAGE_ONLY_WALLPAPERS =
            "android.intent.extra.image.EXTRA_IMAGE_ONLY_WALLPAPERS";
    public static final String EXTRA_IMAGE_SHOW_ALL_DRM_FILES =
            "android.intent.extra.image.INCLUDE_ALL_DRM_FILES";
    public static final String EXTRA_IMAGE_ONLY_FORWARDABLE =
            "android.intent.extra.image.ONLY_FORWARDABLE_IMAGES";
    
    public static final int SORT_ASCENDING    = 1 << 0;
    public static final int SORT_DESCENDING   = 1 << 1;

    // Adds an image and returns its content Uri, or null if writing the file failed.
    public static Uri addImage(ContentResolver cr, String title, long dateTaken,
            Location location, String directory, String filename,
            Bitmap source, byte[] jpegData,int[] degree) {
        // Store the image data before inserting it into the ContentProvider.
    	String filePath = directory +"/"+filename;
        // Declared outside the try so the finally block can close it on every path.
        OutputStream outputStream = null;
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(directory, filename);
            outputStream = new FileOutputStream(file);
            if (source != null) {
                // Re-encodes the bitmap at JPEG quality 75.
                source.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                // degree is an output parameter; element 0 must exist, and the bitmap path reports
                // rotation 0.
                degree[0]=0;
            } else {
                outputStream.write(jpegData);
                // Raw jpegData is written unchanged, so its EXIF orientation is read back from the
                // file at filePath.
                degree[0]=getExifOrientation(filePath);
            }
            // Runs chmod as a separate process, and exec does not wait for it to finish; a failure
            // to launch is only logged.
            String[] cmd = { "chmod", "755", dir.getAbsolutePath() };
                          	try {
							Runtime.getRuntime().exec(cmd);
						} catch (Exception e) {
							Log.i(TAG, "beginTest" + "--" +"RuntimeException"+e.getMessage());
						}

        } catch (FileNotFoundException ex) {
            Log.w(TAG, ex);
            // A failed write returns null before anything is inserted in the MediaStore.
            return null;
        } catch (IOException ex) {
            Log.w(TAG, ex);
            return null;
        } finally {
            // Errors from close are swallowed, so they cannot replace the return value.
            try {
                if (outputStream != null) outputStream.close();
            } catch (Throwable t) {}
        }
        
        // Measured after the stream is closed, so the size covers all the bytes written.
        long size = new File(directory, filename).length();
        // Insert into the media store.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(dateTaken));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, degree[0]);
        values.put(MediaStore.Images.Media.DATA, filePath);
        values.put(MediaStore.Images.Media.SIZE, Long.valueOf(size));
        
        // Latitude and longitude are stored only when a Location is given; otherwise those columns
        // are left unset.
        if (location != null) {            
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude()); 
        }
        // Returns the content Uri of the new row in the internal images table.
        return cr.insert(STORAGE_URI, values);
    }

    
    /**
     * Maps the EXIF orientation tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180
     * and ROTATE_270 gives 270. An unreadable file, a missing tag (default -1) or any other value,
     * flips included, gives 0.
     */
    public static int getExifOrientation(String filepath){
    	ExifInterface exif = null;
    	try {
    		exif = new ExifInterface(filepath);
    	} catch (IOException ex) {
    		// exif stays null here, so the method falls through and returns 0.
    		Log.e(TAG, "cannot read exif", ex);
    	}
    
    	if (exif != null){
    		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
    		if (orientation != -1){
    			switch(orientation){
    			case ExifInterface.ORIENTATION_ROTATE_90:
    				return 90;
    				
    			case ExifInterface.ORIENTATION_ROTATE_180:
    				return 180;
    			case ExifInterface.ORIENTATION_ROTATE_270:
    				return 270;
    			}
    		}
    	}
    	return 0;
    }

    private ImageManager(){}

    	/**
    	 * Creates CAMERA_IMAGE_BUCKET_NAME and its parents if it is not a directory, then reports
    	 * whether it can be written; it returns false if mkdirs fails.
    	 */
    	private static boolean checkFsWritable() 
    {
    		String directoryName = CAMERA_IMAGE_BUCKET_NAME;
    		File directory = new File(directoryName);
    		if (!directory.isDirectory()) 
    		{
    			if (!directory.mkdirs()) 
    			{
    				Log.i(TAG,"mkdir false");
    				return false;
    			}
    		}

    		if (directory.canWrite())
    		{
    			return true;
    			
    		}
    		else
    		{
    			return false;
    			
    		}
    		
    	}
	    public static boolean hasStorage() 
	    {
	        return hasStorage(true);		
	    }

	    /**
	     * MEDIA_MOUNTED gives checkFsWritable() when write access is required, and true otherwise.
	     * MEDIA_MOUNTED_READ_ONLY gives true only when write access is not required. Every other
	     * state gives false.
	     */
	    public static boolean hasStorage(boolean requireWriteAccess) 
	    {
	    	String state = Environment.getExternalStorageState();
	    	Log.i(TAG,"state:" +state);
	    	boolean result =false;
	    	
	    	if(Environment.MEDIA_MOUNTED.equals(state))
	    	{
	    		if(requireWriteAccess)
	    		{
	    			result=checkFsWritable();
	    			Log.i(TAG,"writable:" +result);
	    		}
	    		else
	    		{
	    			result = true;
	    		}
	    	}
	    	else if(!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	    	{
	    		result = true;
	    	}
	    	return result;
	    }
	    
	    /**
	     * Deletes only files in CAMERA_IMAGE_BUCKET_NAME whose names end in lowercase ".jpg", so
	     * ".JPG" files are kept. It does not descend into subdirectories, and a false result from
	     * delete is ignored.
	     */
	    public static void deletePhotos() {
	        File file = new File(CAMERA_IMAGE_BUCKET_NAME);
	        if (file != null) {
	        	File[] filephotos = file.listFiles();
	        	// listFiles returns null when the path is not a readable directory, and then
	        	// nothing is deleted.
	        	if (filephotos == null) {
	        		return;
	        	}
	        	for (File filephoto : filephotos)
	             {
	        		if(filephoto != null)
	        		{
	        			 String filename = filephoto.getName();
	        			if(filename != null && filename.endsWith(".jpg"))
	        			{
		        			try
		                     {		              
		        				filephoto.delete();
		                     }
		        			 catch(Exception e)
		        			   {
		        				 
		        			   }
	        			
	        			   }
	                     
	        		}
	        		
	             }
	        }
	    }
    /**
     * Carries image-list query settings through a Parcel. writeToParcel and the Parcel constructor
     * must keep the same field order: location ordinal, inclusion, sort, bucket id, then the empty
     * flag as an int.
     */
    public static class ImageListParam implements Parcelable {  
    	public DataLocation mLocation;
    	public int mInclusion;
    	public int mSort;
    	public String mBucketId;
    	public boolean mIsEmptyImageList;
    	
    	public ImageListParam() {} 
    	public static final Parcelable.Creator<ImageListParam> CREATOR = new Parcelable.Creator<ImageListParam>() { 
 
             public ImageListParam createFromParcel(Parcel in) { 
                 return new ImageListParam(in); 
             } 
 
             public ImageListParam[] newArray(int size) { 
                 return new ImageListParam[size]; 
             } 
         }; 
  
    	public int describeContents() { 
            return 0; 
        } 
  
        // write your object's data to the passed-in Parcel 
        public void writeToParcel(Parcel out, int flags) { 
        	// mLocation must be non-null, or this throws NullPointerException. Only the ordinal is
        	// written, so reordering the DataLocation constants changes how existing parcels read
        	// back.
        	out.writeInt(mLocation.ordinal());
            out.writeInt(mInclusion);
            out.writeInt(mSort);
            out.writeString(mBucketId);
            out.writeInt(mIsEmptyImageList ? 1 : 0); 
        } 
  
        private ImageListParam(Parcel in) { 
        	// An ordinal outside DataLocation's range throws ArrayIndexOutOfBoundsException.
        	mLocation = DataLocation.values()[in.readInt()];
        	mInclusion = in.readInt();
            mSort = in.readInt(); 
            mBucketId = in.readString();
            // Any non-zero int reads as true, matching the 1/0 written above.
            mIsEmptyImageList = in.readInt() != 0;
        }
        
        public String toString() {
            // For example, INTERNAL, 1, 2, null and false format as
            // ImageListParam{loc=INTERNAL,inc=1,sort=2,bucket=null,empty=false}.
            return String.format("ImageListParam{loc=%s,inc=%d,sort=%d,bucket=%s,empty=%b}",
                    mLocation, mInclusion, mSort, mBucketId, mIsEmptyImageList);
        }
    }
    
    public enum DataLocation {
    	
        NONE, INTERNAL, EXTERNAL, ALL
    } 
	/**
	 * The cast to the type variable T is unchecked, so any Throwable, checked or not, is thrown
	 * without being declared. The RuntimeException return type lets a caller write "throw
	 * rethrow(t)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
		throw  (T) t;
	};
}
