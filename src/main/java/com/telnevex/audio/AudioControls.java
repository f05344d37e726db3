/*
 * Walks every mixer the audio system reports, opening each mixer and each of its source and target
 * lines in turn to log every control with its current value. The constructor drives the walk
 * through printMixerControls and printPortControls, and both hand each control to printControl.
 * printControl stores any master gain, pan, volume or mute control it meets in fields and recurses
 * into compound controls. If several lines expose the same control type, the last one found is
 * kept. The gain, pan and mute accessors use these fields afterwards, so they depend on the walk
 * having found such a control.
 */
package com.telnevex.audio;

import com.telnevex.logger.SipLogger;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.BooleanControl;
import javaport.sound.sampled.CompoundControl;
import javaport.sound.sampled.Control;
import javaport.sound.sampled.DataLine;
import javaport.sound.sampled.EnumControl;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.Line;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.Port;
import javaport.sound.sampled.TargetDataLine;

/**
 * Class to find all the controls in all the mixers dispayed together with their default values.
 */

public class AudioControls
{
  /**
   * The line that owns the stored masterGain; it is set together with masterGain so the gain
   * methods can reopen that line.
   */
  protected Line portLine = null;
  protected FloatControl masterGain  = null;
  protected FloatControl pan  = null;
  protected FloatControl volume  = null;
  protected BooleanControl mute = null;
 
  public AudioControls() throws LineUnavailableException
  {
    super();
    SipLogger.debug("MixerTest()");	
	Mixer mxr = null;
    Mixer.Info mInfos[] = AudioSystem.getMixerInfo();
    SipLogger.debug("MixerInfos : "+mInfos.length);	

    for(int i=0; i<mInfos.length; i++) {
		SipLogger.debug("--------------------------------");	
		SipLogger.debug("MixerInfo : "+mInfos[i].getName());
	    mxr = AudioSystem.getMixer(mInfos[i]);
		printMixerControls(mxr);
	    // printMixerControls has already opened and closed the mixer, so it is opened again here
	    // to read its lines. The finally block closes it even if a getLine call throws
	    // LineUnavailableException out of this loop.
	    mxr.open();
	    try {
	    Line.Info li[] = mxr.getSourceLineInfo();
		SipLogger.debug("LineInfos : "+li.length);
		for(int j=0; j<li.length; j++) {
			SipLogger.debug("LineInfo : "+li[j].toString());
			if (li[j] instanceof Port.Info)
		    	printPortControls(mxr.getLine((Port.Info)li[j]));
			else
		    	printPortControls(mxr.getLine(li[j]));
		}
	    li = mxr.getTargetLineInfo();
		SipLogger.debug("Target LineInfos : "+li.length);
		for(int j=0; j<li.length; j++) {
			SipLogger.debug("LineInfo : "+li[j].toString()+" / "+li[j].getLineClass());
			if (li[j] instanceof Port.Info) {
				SipLogger.debug("Port.Info : "+li[j].toString()+" / "+li[j].getLineClass());
		    	printPortControls(mxr.getLine((Port.Info)li[j]));
			} else {
				SipLogger.debug("Port.Line : "+li[j].toString()+" / "+li[j].getLineClass());
		    	printPortControls(mxr.getLine(li[j]));
			}
		}
	    } finally {
	    mxr.close();
	    }
		SipLogger.debug("--------------------------------");	
    }
  }

  private void printMixerControls( Mixer mxr) throws LineUnavailableException {
	try 
	{
		// The mixer is open only while its controls are read. Any exception, including one from
		// open, is caught here so that one failing mixer does not stop the walk.
		mxr.open();
		Control acList[] = mxr.getControls();
		SipLogger.debug("Mixer Controls : "+acList.length);
		for(int k=0; k<acList.length; k++) {
		    printControl(mxr, acList[k]);
		}
		mxr.close();
    } catch(Exception e) {
    }
  }


  public void printPortControls( Line portLine) throws LineUnavailableException
  {
    try
    {
	  // Each line is also open only while its controls are read, so the stored controls belong to
	  // lines that are closed when the constructor returns. This is why the gain methods reopen
	  // portLine.
	  portLine.open();

      Control acList[] = portLine.getControls();
	  SipLogger.debug("Controls : "+acList.length);
      for(int k=0; k<acList.length; k++)
      {
        printControl(portLine,acList[k]);
      }

      portLine.close();
    }
    catch(Exception e)
    {
    }
  }

  public void printControl(Line portLine, Control memberControl)
  {
    if (memberControl instanceof BooleanControl)
    {
      BooleanControl bc = (BooleanControl)memberControl;
      if (bc.getType()==BooleanControl.Type.MUTE) {
      	this.mute = bc;
      }
      SipLogger.debug("BC :"+bc.toString()+": "+bc.getValue());
      
    }
    else if (memberControl instanceof FloatControl)
    {
      FloatControl fc = (FloatControl)memberControl;
      // portLine is recorded only together with the master gain, which keeps the two matched; pan,
      // volume and mute are stored without their line.
      if (fc.getType() == FloatControl.Type.MASTER_GAIN)
      {
      	this.portLine = portLine;
      	masterGain  = fc;
      }
      if (fc.getType() == FloatControl.Type.PAN) {
		pan = fc;
      }
      if (fc.getType() == FloatControl.Type.VOLUME) {
		volume = fc;
      }
      SipLogger.debug("FC :"+fc.toString()+": "+fc.getValue());
    }
    else if (memberControl instanceof EnumControl)
    {
      EnumControl ec = (EnumControl)memberControl;
      SipLogger.debug("EC :"+ec.toString()+": "+ec.getValue());
    }
    else if (memberControl instanceof CompoundControl)
    {
      // A compound control groups member controls, so recursing with the same line lets nested
      // gain, pan, volume or mute controls be stored as well.
      CompoundControl cc = (CompoundControl)memberControl;
      SipLogger.debug(""+cc);
      Control acList[] = cc.getMemberControls();
      for(int k=0; k<acList.length; k++)
      {
        printControl(portLine,acList[k]);
      }
    }
  }

  /**
   * Manual check: builds the control map, reads the master gain, sets it to 30 of 100 and reads it
   * again. It then lists the mixers that support an 8 kHz, 16-bit, mono, signed little-endian
   * capture line, and finally reads the volume control of the default mixer's LINE_IN port.
   */
  public static void main(String args[]) {
    try {
		{
      AudioControls pc = new AudioControls();
	      SipLogger.debug("MasterGain : "+pc.getMasterGain());
	      pc.setMasterGain(30);
	      SipLogger.debug("MasterGain : "+pc.getMasterGain());
		
		AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.0F, 16, 1, 2, 8000.0F, false);
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
	  	Mixer.Info mInfos[] = AudioSystem.getMixerInfo();
		SipLogger.debug("Found Mixer : "+mInfos.length);	
	    for(int i=0; i<mInfos.length; i++) {
	    	SipLogger.debug("Mixer : "+mInfos[i].getName().toString()+" / "+mInfos[i].getDescription());
	        if(AudioSystem.getMixer(mInfos[i]).isLineSupported(info)) 
	            SipLogger.debug("Supported Line : "+info.toString());		
	    }

    {
	    FloatControl vol = null;
	    Port in = null;
	    Mixer mxr = null;
	    
	      try {
	        mxr = AudioSystem.getMixer(null);
	        in = (Port)mxr.getLine(Port.Info.LINE_IN);
		    in.open();
		    System.out.println("**************");
	        pc.printPortControls(in);
		    System.out.println("**************");
			vol = (FloatControl)in.getControl(FloatControl.Type.VOLUME);
	      }
	      catch (Exception e) {
	        System.out.println("Failed trying to find LINE_IN VOLUME control: exception = "+ e);
	      }
	    if (vol!=null) {
	      System.out.println("volCtrl = "+vol.getValue());
	    }
	    else {
	      System.out.println("volCtrl == null");
	    }
		}
		}
    }catch(LineUnavailableException e) {
		e.printStackTrace();
	}    
  }

  // Class specific methods.
  public void setMasterGain(int level)
  {
	try  {
	    // The line is reopened because the constructor's walk closed it; if opening fails, the
	    // error is only printed and the gain is still set.
	    if(!portLine.isOpen())
	    portLine.open();
	}catch(LineUnavailableException e) {
		e.printStackTrace();
	}
	float db;
	// Maps a percentage from 0 to 100 linearly onto the decibel range: level 30 on -80..6 dB gives
	// -80 + 86 * 0.3 = -54.2 dB.
	float levelf = (float)level / 100f;
	SipLogger.debug("Setting Level : "+level+" / "+levelf);
	db = masterGain.getMinimum() + ((masterGain.getMaximum() - masterGain.getMinimum()) * levelf);
	SipLogger.debug("Setting DB : "+db);
	masterGain.setValue(db);
  }

  public float getMasterGain()  {
	try  {
	    if(!portLine.isOpen())
	    portLine.open();
	}catch(LineUnavailableException e) {
		e.printStackTrace();
	}
  	float level;
	  float db = masterGain.getValue();
	  // Inverse of setMasterGain, giving a percentage: -54.2 dB on -80..6 gives 25.8 * 100 / 86 =
	  // 30.
	  level = ((db - masterGain.getMinimum()) *100f) / (masterGain.getMaximum() - masterGain.getMinimum());
	SipLogger.debug("Getting Level : "+level);
	SipLogger.debug("Getting DB : "+db);
	SipLogger.debug("Getting minDB : "+masterGain.getMinimum());
	SipLogger.debug("Getting maxDB : "+masterGain.getMaximum());
	return level;
  }

  public void setPAN(float panLevel)
  {
    // Unlike the gain methods, the pan and mute accessors do not reopen any line and use the
    // stored control as it is.
    pan.setValue(panLevel);
  }

  public float getPAN() 
  {
    return pan.getValue();
  }

  public void setMute(boolean muting)
  {
    mute.setValue(muting);
  }

  public boolean getMute() 
  {
    return mute.getValue();
  }

}
