/*
 * Wraps a native library loaded when the class initializes. hw_drvInit gets a native handle and
 * stores it in mNativePointer. The brightness setters pass that handle and a level to native code,
 * and hw_drvdeinit hands the handle back. Call hw_drvInit first, because before that the handle is
 * 0.
 */
package com.melrolia.fqc.utility;

/**
 * HardwareController depict how to set Brightness of LED on JNI
 */
public class HardwareController {
	  private static native int lightInit();  
	  private static native void finalizePointer(int pointer);  
	  private static native void setLightBrightness(int pointer, int brightness);  
	  private static native void setButtons(int pointer, int brightness);  
	  private static native void setKeyboard(int pointer, int brightness);  
	  
	  private int mNativePointer = 0;  
	    
	  static {     
	    System.loadLibrary("camwritereg");  
	  }  
	   public boolean hw_drvInit()
		{	
		    mNativePointer = lightInit();  
            // Returns false when lightInit gives 0, which is also the value mNativePointer holds
            // before any init.
            return mNativePointer != 0;
		
        }	
		
		public void hw_drvdeinit()
		{
			finalizePointer(mNativePointer);
		}
		
	
	  
	  public void setBrightness(int brightness) {  
	    setLightBrightness(mNativePointer, brightness);  
	  }  
	 public void setButtons(int brightness){
		 setButtons(mNativePointer, brightness); 
	 }
	 public void setKeyboard(int brightness){
		 setKeyboard(mNativePointer, brightness);
	 }
	 
}
