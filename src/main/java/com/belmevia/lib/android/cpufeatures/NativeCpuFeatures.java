/*
 * Loads native_cpufeatures when a lazily built singleton is first created, and records whether
 * loading succeeded. Each safe* method calls one native query. If the query throws anything,
 * including the error from an unlinked native method after a failed load, the method prints it and
 * returns a fallback value. getEabiSuffix combines the family, ARMv7, NEON and VFPv3 queries into
 * a library-name suffix.
 */
package com.belmevia.lib.android.cpufeatures;

import android.util.Log;

public class NativeCpuFeatures { 
	public static final int CPU_FAMILY_UNKNOWN = 0; 
	public static final int CPU_FAMILY_ARM = 1; 
	public static final int CPU_FAMILY_X86 = 2; 

	public static final int ERROR_LIBRARY_NOT_AVAILABLE = -1000;
	
    /**
     * volatile makes the double-checked locking in instance() publish only a fully constructed
     * object; only the first caller inside the lock builds it.
     */
    private static volatile NativeCpuFeatures __instance = null;
    
    /**
     * Set only after System.loadLibrary returns. A failed load leaves it false, but instance()
     * still returns the object.
     */
    private boolean _isSuccessfullyLoaded = false;
    
    public static NativeCpuFeatures instance(){ 
    	if(__instance == null){
    		synchronized (NativeCpuFeatures.class) {
				if(__instance == null)
					__instance = new NativeCpuFeatures();
			}
    	}
    	return __instance;
    }//instance()
    
    private NativeCpuFeatures(){
    	try{
    		Log.d("fc_tmp","NativeCpuFeatures loading library: " + "native_cpufeatures");
    		System.loadLibrary("native_cpufeatures");  	
			_isSuccessfullyLoaded = true;
			Log.d("fc_tmp","NativeCpuFeatures - Library successfully loaded!");
    	}
    	catch (Throwable e) {	
    		Log.e("fc_tmp","* * * NativeCpuFeatures - Loading library failed!");
    		e.printStackTrace();
    	}   	
    }//NativeCpuFeatures()
    
    public boolean isSuccessfullyLoaded(){
    	return _isSuccessfullyLoaded;
    }//isSuccessfullyLoaded
    
    /**
     * x86 and non-ARMv7 CPUs give the empty suffix. An ARMv7 CPU gives "_neon" when it has NEON,
     * otherwise "_vfp3" when it has VFPv3, otherwise empty. For example, ARMv7 with VFPv3 but no
     * NEON yields "_vfp3".
     */
    public String getEabiSuffix(){
    	String suffix = "";
    	
    	try{
    		int family = safeGetCpuFamily();
    		Log.d("fc_tmp", "NativeCpuFeatures.getEabiSuffix() - cpu family: " + family);
    		if(family == CPU_FAMILY_X86)
    		{
    			
    		}
    		else if(NativeCpuFeatures.instance().safeIsARMv7()) {
    			if(NativeCpuFeatures.instance().safeIsNEON()){
    				return "_neon";
    			}
    			else if(NativeCpuFeatures.instance().safeIsVFPv3()){
    				return "_vfp3";
    			}
    		}
    	}
    	catch(Exception e){e.printStackTrace();}
    	
    	return suffix;
    }
    
    public long safeGetCpuFeatures(){
    	try{
    		return getCpuFeatures();
    	}catch(Throwable t){ t.printStackTrace();}
    	// 0 means no feature bits when the query fails.
    	return 0;
    }
    
    public boolean safeIsNEON(){
    	try{
    		return isNEON();
    	}    	
    	catch(Throwable t){t.printStackTrace();}
    	return false;
    }
    
    public boolean safeIsVFPv3(){
    	try{
    		return isVFPv3();
    	}
    	catch(Throwable t){t.printStackTrace();}
    	return false;
    }

    public boolean safeIsARMv7(){
    	try{
    		return isARMv7();
    	}
    	catch(Throwable t){t.printStackTrace();}
    	return false;
    }

    public int safeGetCpuCount(){
    	try{
    		return getCpuCount();
    	}
    	catch(Throwable t){t.printStackTrace();}
    	// Falls back to a count of 1, not 0, when the query fails.
    	return 1;
    }
    
    public int safeGetCpuFamily(){
    	try{
    		return getCpuFamily();
    	}
    	catch(Throwable t){t.printStackTrace();}
    	// 0 equals CPU_FAMILY_UNKNOWN, so a failed query takes the non-x86 branch in
    	// getEabiSuffix.
    	return 0;
    }
    
    public boolean safeIsARM64(){
    	try{
    		return isARM64();
    	}
    	catch (Throwable t) {
    		t.printStackTrace();
		}
    	return false;
    }
    
    /**
     * With allowArm64 false, a CPU reporting both ARMv7 and ARM64 counts as not ARMv7. With true,
     * this is the plain ARMv7 check.
     */
    public boolean safeIsARMv7(boolean allowArm64){
    	if(allowArm64){
    		return safeIsARMv7();
    	}
    	else{
    		return (safeIsARMv7() && !safeIsARM64());
    	}
    }
    
    private native long getCpuFeatures(); 
    private native boolean isNEON();
    private native boolean isVFPv3();
    private native boolean isARM64();
    private native boolean isARMv7();
    private native int getCpuFamily();
    private native int getCpuCount();
    

}
