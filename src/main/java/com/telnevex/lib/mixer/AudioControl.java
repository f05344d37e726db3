package com.telnevex.lib.mixer;

import com.telnevex.logger.SipLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioSystem;
import javaport.sound.sampled.BooleanControl;
import javaport.sound.sampled.CompoundControl;
import javaport.sound.sampled.Control;
import javaport.sound.sampled.FloatControl;
import javaport.sound.sampled.Line;
import javaport.sound.sampled.LineUnavailableException;
import javaport.sound.sampled.Mixer;
import javaport.sound.sampled.Port;
import javaport.sound.sampled.SourceDataLine;
import javaport.sound.sampled.TargetDataLine;

/**
 * Mixer functions
 * 
 * Runtime based functions for Microphone/Headset and Speaker support and handling
 * 
 */
public class AudioControl {

	private TreeMap<String,String> namemap = null;
	
	protected Mixer.Info sourceDLMixer = null;
	protected Mixer.Info targetDLMixer = null;
	
	/**
	 * Create a new Mixer class that determines the supported mixers etc.
	 */
	public AudioControl() {
		
		// determines the default source/target mixer
		discoverDefaultMixer();
		
		// namemap is still null while discoverDefaultMixer runs, so that method cannot use it.
		namemap = new TreeMap<String, String>();
		// Build the look up map for linking line <-> mixer
		
		TreeSet<String> pnamemap = new TreeSet<String>();
		// The TreeSets drop names reported by both source and target mixers and give a sorted,
		// repeatable iteration order for the matching below.
		TreeSet<String> lnamemap = new TreeSet<String>();

		List<Mixer> pmixer = getSourceDLPortMixers();
		for(Mixer mixer : pmixer) {
			String name = getNormalizedMixerName(mixer.getMixerInfo().getName());
			pnamemap.add(name);
		}

		pmixer = getTargetDLPortMixers();
		for(Mixer mixer : pmixer) {
			String name = getNormalizedMixerName(mixer.getMixerInfo().getName());
			pnamemap.add(name);
		}
		
		pmixer = getSourceDLMixers();
		for(Mixer mixer : pmixer) {
			String name = getNormalizedMixerName(mixer.getMixerInfo().getName());
			lnamemap.add(name);
		}
		
		pmixer = getTargetDLMixers();
		for(Mixer mixer : pmixer) {
			String name = getNormalizedMixerName(mixer.getMixerInfo().getName());
			lnamemap.add(name);
		}

		// Iterator over ALL lines
		Iterator<String> itr = lnamemap.iterator();
		
		while(itr.hasNext()) {

			String linename = itr.next();
			
			// An exact normalized match maps the name to itself. Keys of namemap are port mixer
			// names and values are line mixer names, both normalized.
			if(pnamemap.contains(linename)) {
				namemap.put(linename,linename);
			} else {
				
				// Check if linename == mixername or starts with mixername
				// this is needed for e.g. PulseAudio as Line only has hw:0,0
				// and Port has e.g. the whole name under Linux!
				Iterator<String> ppitr = pnamemap.iterator();
				while(ppitr.hasNext()) {
					String portname = ppitr.next();
					// Every port name that is a prefix of the line name maps to that line name.
					// Lines are visited in sorted order, so if several line names start with the
					// same port name, the last one in sort order overwrites the earlier entries.
					if(linename.startsWith(portname)) {
						namemap.put(portname, linename);
					}
				}
			}
		}
		
		// This runs on every construction. It raises the speaker and microphone ports of every
		// port mixer to at least half of their control range and unmutes them, so creating an
		// instance changes system mixer state.
		setMinLevel(0.5f);
	}

	/**
	 * Determines the default mixer
	 */
	public void discoverDefaultMixer() {
	}

	/**
	 * Output to the log which audio mixers are available
	 */
	public void reportAudioDevices() {
		
		SipLogger.debug("reportAudioDevices()");
		
		javaport.sound.sampled.Mixer.Info[] mixerInfos = javaport.sound.sampled.AudioSystem.getMixerInfo();
		if(mixerInfos != null) {
			for (int i = 0; i < mixerInfos.length; i++) {
				SipLogger.debug("All Mixer : " + mixerInfos[i].getName());
			}
		}
		
		SipLogger.debug("-------------------------");
		
		List<Mixer> pmixers = getPortMixers();
		for(Mixer m : pmixers) {
			SipLogger.debug("Port Mixer : " + m.getMixerInfo().getName());
		}
		
		pmixers = getSourceDLPortMixers();
		for(Mixer m : pmixers) {
			SipLogger.debug("Source Port Mixer : " + m.getMixerInfo().getName());
		}
		
		pmixers = getTargetDLPortMixers();
		for(Mixer m : pmixers) {
			SipLogger.debug("Target Port Mixer : " + m.getMixerInfo().getName());
		}

		List<Mixer> lmixers = getSourceDLMixers();
		for(Mixer m : lmixers) {
			SipLogger.debug("Source DL Mixer : " + m.getMixerInfo().getName());
		}
		
		lmixers = getTargetDLMixers();
		for(Mixer m : lmixers) {
			SipLogger.debug("Target DL Mixer : " + m.getMixerInfo().getName());
		}
		
		SipLogger.debug("-------------------------");
		
		if(sourceDLMixer!=null) {
			SipLogger.debug("Default Speaker Mixer : " + sourceDLMixer.getName());
		}
		if(targetDLMixer!=null) {
			SipLogger.debug("Default Microphone Mixer : " + targetDLMixer.getName());
		}
	}
	
	/**
	 * Returns a report of the available audio mixers and the selected ones
	 */
	public String reportAudioDevicesToString() {
		
		SipLogger.debug("reportAudioDevicesToString()");
		
		String ret = "";
		
		javaport.sound.sampled.Mixer.Info[] mixerInfos = javaport.sound.sampled.AudioSystem.getMixerInfo();

		if(mixerInfos != null) {
			for (int i = 0; i < mixerInfos.length; i++) {
				ret += "All Mixer : " + mixerInfos[i].getName() + "\n";
			}
		}
		
		ret += ("-------------------------\n");
		
		List<Mixer> pmixers = getPortMixers();
		for(Mixer m : pmixers) {
			ret += ("Port Mixer : " + m.getMixerInfo().getName() + "\n");
		}
		
		pmixers = getSourceDLPortMixers();
		for(Mixer m : pmixers) {
			ret += ("Source Port Mixer : " + m.getMixerInfo().getName() + "\n");
		}
		
		pmixers = getTargetDLPortMixers();
		for(Mixer m : pmixers) {
			ret += ("Target Port Mixer : " + m.getMixerInfo().getName() + "\n");
		}

		ret += ("-------------------------\n");

		List<Mixer> lmixers = getSourceDLMixers();
		for(Mixer m : lmixers) {
			ret += ("Source DL Mixer : " + m.getMixerInfo().getName() + "\n");
		}
		
		lmixers = getTargetDLMixers();
		for(Mixer m : lmixers) {
			ret += ("Target DL Mixer : " + m.getMixerInfo().getName() + "\n");
		}
		
		ret += ("-------------------------\n");
		
		if(sourceDLMixer!=null) {
			ret += ("Default Speaker Mixer : " + sourceDLMixer.getName() + "\n");
		}
		if(targetDLMixer!=null) {
			ret += ("Default Microphone Mixer : " + targetDLMixer.getName() + "\n\n");
		}

		// This is null when no port mixer exists, and the checks below then fall back to the
		// default labels.
		AudioProperties audioProp = getDefaultAudioProperties();
		if( audioProp!=null && audioProp.getSpeakerMixer()!=null ) {
			ret += ("Selected Speaker Mixer : " + audioProp.getSpeakerMixer().getMixerInfo().getName() + "\n");
		} else {
			ret += ("Selected Speaker Mixer : Default Speaker\n");
		}

		if( audioProp!=null && audioProp.getMicrophoneMixer()!=null ) {
			ret += ("Selected Microphone Mixer : " + audioProp.getMicrophoneMixer().getMixerInfo().getName() + "\n");
		} else {
			ret += ("Selected Speaker Mixer : Default Microphone\n");
		}

		if( audioProp!=null && audioProp.getMicrophoneLine()!=null ) {
			ret += ("Selected Microphone Mixer : " + audioProp.getMicrophoneLine().getLineInfo().toString() + "\n");
		} else {
			ret += ("Selected Speaker Mixer : Default Microphoneline\n");
		}

		return ret;
	}


	/**
	 * Determines the default audio line properties
	 * 
	 * @return the audio line properties found, or null if no port mixer is available
	 */
	public AudioProperties getDefaultAudioProperties() {

		SipLogger.debug("getDefaultAudioProperties()");
		
		// First test if we have at least one PortMixer Mixer available
		if(!hasPortMixer()) {
			SipLogger.debug("No PortMixer!");
			return null; // nothing found ...
		}

		// Every call writes the full device list to the debug log, including the call made by
		// reportAudioDevicesToString.
		reportAudioDevices();

		// All three members are null. reportAudioDevicesToString reports null members as the
		// default speaker and microphone.
		return new AudioProperties(null, null, null);
	}

	public static boolean hasPortMixer() {

		javaport.sound.sampled.Mixer.Info[] mixerInfos =   javaport.sound.sampled.AudioSystem.getMixerInfo();

		for (int i = 0; i < mixerInfos.length; i++) {

			Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);

			// Stops at the first mixer that offers a port line.
			if (arePortsSupported( mixer )) return true;
		}

		return false;
	}

	/**
	 * Returns a SourceDataLine that is not yet open from the given mixer
	 * or from a mixer whose name matches it. Returns null if none is found.
	 * 
	 * @param m mixer we want to use to get the javaport.sound.sampled.SourceDataLine
	 * @param f DataLine format
	 * @return a supported javaport.sound.sampled.SourceDataLine or null
	 * @throws LineUnavailableException if the line cannot be obtained
	 */
	public static javaport.sound.sampled.SourceDataLine getSourceDataLine(Mixer m, javaport.sound.sampled.AudioFormat f) 
			throws LineUnavailableException {
		
		// First try to get the corresponding line mixer from the given
		// port mixer
		
		// This should work in the easiest way with a already known combination!
		Line.Info[] lineInfos = m.getSourceLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			// A little trick to avoid some exception handlings...
			// A little bit hacky, but no other way for the moment...
			if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine")) {
				SipLogger.debug("getSourceDataLine using Mixer : " + m.getMixerInfo().getName());
				// The line is requested from AudioSystem for this mixer, not built from
				// lineInfos[i]. The loop only moves to the next entry when the returned line is
				// already open. A LineUnavailableException is not caught, so it ends the search
				// instead of falling through to the name-matched mixers.
				javaport.sound.sampled.SourceDataLine sourceDataLine = AudioSystem.getSourceDataLine(f, m.getMixerInfo());
				if(!sourceDataLine.isOpen()) {
					return sourceDataLine;
				}
			}
		}

		// try another, easier way of getting the mixer for the corresponding
		// port mixer by matching their name and checking if the mixer has any
		// available sourceDataLines
		javaport.sound.sampled.Mixer.Info[] infos = javaport.sound.sampled.AudioSystem.getMixerInfo();
		
		for(int z=0; z<infos.length; z++) {
			// The given mixer matches its own name here too, so it is asked for a line again
			// alongside the other name-matched mixers.
			if(matchMixer(m.getMixerInfo(), infos[z])) {
				final Mixer mixer = javaport.sound.sampled.AudioSystem.getMixer(infos[z]);
				
				lineInfos = mixer.getSourceLineInfo();
				for (int i = 0; i < lineInfos.length; i++) {
					if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine")) {
						SipLogger.debug("getSourceDataLine using Mixer : " + mixer.getMixerInfo().getName());
						javaport.sound.sampled.SourceDataLine sourceDataLine = AudioSystem.getSourceDataLine(f, mixer.getMixerInfo());
						if(!sourceDataLine.isOpen()) {
							return sourceDataLine;
						}
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Checks if the given Mixer m supports any
	 * Line of type javaport.sound.sampled.SourceDataLine
	 * 
	 * @param m javaport.sound.sampled.Mixer to check
	 * @return true if it supports a source data line
	 */
	public boolean hasSourceDataLineMixer(javaport.sound.sampled.Mixer m) {

		// This should work in the easiest way with a already known combination!
		Line.Info[] lineInfos = m.getSourceLineInfo();

		// This uses the same two-stage test as getSourceDataLine, but no line is obtained, so an
		// already open line cannot make it return false.
		for (int i = 0; i < lineInfos.length; i++) {
			// A little trick to avoid some exception handlings...
			// A little bit hacky, but no other way for the moment...
			if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine")) {
				return true;
			}
		}

		// another, easier way of getting the mixer for the corresponding
		// port mixer by matching their name and checking if the mixer has any
		// available sourceDataLines
		Mixer.Info[] infos = AudioSystem.getMixerInfo();

		for(int z=0; z<infos.length; z++) {
			if(matchMixer(m.getMixerInfo(), infos[z])) {
				final Mixer mixer = AudioSystem.getMixer(infos[z]);

				lineInfos = mixer.getSourceLineInfo();
				for (int i = 0; i < lineInfos.length; i++) {
					if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine")) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns a TargetDataLine that is not yet open from the given mixer
	 * or from a mixer whose name matches it. Returns null if none is found.
	 * 
	 * @param m mixer we want to use to get the javaport.sound.sampled.TargetDataLine
	 * @param f DataLine format
	 * @return a javaport.sound.sampled.TargetDataLine or null
	 * @throws LineUnavailableException if the line cannot be obtained
	 */
	public static javaport.sound.sampled.TargetDataLine getTargetDataLine(Mixer m, javaport.sound.sampled.AudioFormat f) 
			throws LineUnavailableException {

		// This should work in the easiest way with a already known combination!
		Line.Info[] lineInfos = m.getTargetLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			// A little trick to avoid some exception handlings...
			// A little bit hacky, but no other way for the moment...
			if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine")) {
				SipLogger.debug("getTargetDataLine using Mixer : " + m.getMixerInfo().getName());
				// Same rules as getSourceDataLine: an already open line moves the search on, and
				// LineUnavailableException propagates to the caller.
				javaport.sound.sampled.TargetDataLine targetDataLine = AudioSystem.getTargetDataLine(f, m.getMixerInfo());
				if(!targetDataLine.isOpen()) {
					return targetDataLine;
				}
			}
		}

		// another, easier way of getting the mixer for the corresponding
		// port mixer by matching their name and checking if the mixer has any
		// available targetDataLines
		javaport.sound.sampled.Mixer.Info[] infos = javaport.sound.sampled.AudioSystem.getMixerInfo();

		for(int z=0; z<infos.length; z++) {
			if(matchMixer(m.getMixerInfo(), infos[z])) {
				final Mixer mixer = AudioSystem.getMixer(infos[z]);

				lineInfos = mixer.getTargetLineInfo();
				for (int i = 0; i < lineInfos.length; i++) {
					if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine")) {
						SipLogger.debug("getTargetDataLine using Mixer : " + mixer.getMixerInfo().getName());
						javaport.sound.sampled.TargetDataLine targetDataLine = AudioSystem.getTargetDataLine(f, mixer.getMixerInfo());
						if(!targetDataLine.isOpen()) {
							return targetDataLine;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Checks if the given Mixer m supports any
	 * Line of type javaport.sound.sampled.TargetDataLine
	 * 
	 * @param m Mixer to check
	 * @return true if it supports a target data line
	 */
	public boolean hasTargetDataLineMixer(Mixer m) {

		Line.Info[] lineInfos = m.getTargetLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			// A little trick to avoid some exception handlings...
			// A little bit hacky, but no other way for the moment...
			if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine")) {
				return true;
			}
		}

		// another, easier way of getting the mixer for the corresponding
		// port mixer by matching their name and checking if the mixer has any
		// available targetDataLines
		Mixer.Info[] infos = AudioSystem.getMixerInfo();

		for(int z=0; z<infos.length; z++) {
			if(matchMixer(m.getMixerInfo(), infos[z])) {
				final Mixer mixer = AudioSystem.getMixer(infos[z]);

				lineInfos = mixer.getTargetLineInfo();
				for (int i = 0; i < lineInfos.length; i++) {
					if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine")) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Checks if the two mixers m1 and m2 could be the same (mixer)
	 * i.e. if their normalized names are equal or one contains the other
	 * 
	 * @param m1 first mixer to compare
	 * @param m2 second mixer to compare
	 * @return true if same (name)
	 */
	protected static boolean matchMixer(Mixer.Info m1, Mixer.Info m2) {

		// Linux (ALSA) names are for example:
		// PortPlug-in: USB Audio Device [plug...0,0]
		// dmixer, dsnoop name is different, but contains the LineInfo
		// dmix:USB,0

		String name1 = getNormalizedMixerName(m1.getName());
		String name2 = getNormalizedMixerName(m2.getName());

		// Matching is on normalized names, so case and a "port " prefix do not matter. For
		// example, "hw:0" matches "intel [hw:0]" because the second contains the first.
		if(name1.equals(name2)) {
			return true;
		} else {
			// Check if one contains the other one -- 
			// this is needed for e.g. PulseAudio as Line only has hw:0,0
			// and Port has e.g. the whole name under Linux!
			if( name1.indexOf(name2)!=-1 ) {
				return true;
			}
			
			if( name2.indexOf(name1)!=-1 ) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * All mixer with PortLines available
	 * 
	 * @return all port mixers
	 */
	@SuppressWarnings("unchecked")
	public List<Mixer> getPortMixers() {
		List<Mixer> s = new ArrayList();
		
		javaport.sound.sampled.Mixer.Info[] infos = javaport.sound.sampled.AudioSystem.getMixerInfo();
		for(int z=0; z<infos.length; z++) {
			Mixer mixer = AudioSystem.getMixer(infos[z]);

			if( arePortsSupported(mixer) ) {
				s.add(mixer);
			}
		}
		return s;
	}

	/**
	 * All port mixers with TargetDataLines available
	 * 
	 * @return all target (DL) port mixers
	 */
	public List<Mixer> getTargetDLPortMixers() {
		List<Mixer> mixers = this.getPortMixers();

		@SuppressWarnings("unchecked")
		List<Mixer> ret = new ArrayList();

		Iterator<Mixer> itr = mixers.iterator();
		Mixer m;
		while(itr.hasNext()) {
			m = itr.next();
			// A port mixer counts when it, or a mixer whose name matches it, offers a
			// TargetDataLine.
			if(hasTargetDataLineMixer(m)) {
				ret.add(m);
			}
		}

		return ret;
	}

	/**
	 * All port mixers with SourceDataLines available
	 * 
	 * @return all source (DL) port mixers
	 */
	public List<Mixer> getSourceDLPortMixers() {
		List<Mixer> mixers = this.getPortMixers();

		@SuppressWarnings("unchecked")
		List<Mixer> ret = new ArrayList();

		Iterator<Mixer> itr = mixers.iterator();
		Mixer m;
		while(itr.hasNext()) {
			m = itr.next();
			if(hasSourceDataLineMixer(m)) {
				ret.add(m);
			}
		}

		return ret;
	}

	/**
	 * All mixer with SourceDataLines available.
	 * This are generally the Speakers.
	 * 
	 * @return all source (DL) mixers (e.g. Speaker)
	 */
	@SuppressWarnings("unchecked")
	public List<Mixer> getSourceDLMixers() {
		ArrayList<Mixer> s = new ArrayList<Mixer>();
		
		javaport.sound.sampled.Mixer.Info[] infos = javaport.sound.sampled.AudioSystem.getMixerInfo();
		for(int z=0; z<infos.length; z++) {
			Mixer mixer = AudioSystem.getMixer(infos[z]);
			
			// addMixer drops a mixer whose name is contained in one already collected, so this
			// list can be shorter than the number of mixers offering SourceDataLines.
			if( areSourceDataLinesSupported( mixer ) ) {
				addMixer(mixer,s);
			}
		}
		return s;
	}

	/**
	 * All mixer with TargetDataLines available
	 * This are generally the Microphones.
	 * 
	 * @return all target (DL) mixers (e.g. Microphones)
	 */
	@SuppressWarnings("unchecked")
	public List<Mixer> getTargetDLMixers() {
		ArrayList<Mixer> s = new ArrayList<Mixer>();

		javaport.sound.sampled.Mixer.Info[] infos = javaport.sound.sampled.AudioSystem.getMixerInfo();
		for(int z=0; z<infos.length; z++) {
			Mixer mixer = AudioSystem.getMixer(infos[z]);

			if( areTargetDataLinesSupported( mixer ) ) {
				addMixer(mixer,s);
			}
		}
		return s;
	}
	
	/**
	 * Adds m to the list unless a mixer whose name contains the name of m is already in it
	 */
	protected void addMixer(Mixer m, List<javaport.sound.sampled.Mixer> mixer) {
		
		Iterator<Mixer> itr = mixer.iterator();
		
		while(itr.hasNext()) {
			Mixer n = itr.next();
			// Names are compared raw, case sensitive and one way only. m is skipped if an existing
			// name contains its name, e.g. "hw:0" after "Intel [hw:0]", but "Intel [hw:0]" after
			// "hw:0" is still added. Which entry survives therefore depends on the order of
			// AudioSystem.getMixerInfo().
			if(n.getMixerInfo().getName().indexOf(m.getMixerInfo().getName())!=-1) {
				return;
			}
		}
		
		mixer.add(m);
	}


	/**
	 * Checks if the <code>javaport.sound.sampled.Mixer</code>
	 * supports PortLines
	 * 
	 * @param m mixer that needs to be checked
	 * @return true if Ports are supported
	 */
	public static boolean arePortsSupported(javaport.sound.sampled.Mixer m) {
		// Check if there is at least one 
		// javaport.sound.sampled.Port.Info class
		Line.Info[] lineInfos =
				m.getSourceLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			// Either direction counts, so a mixer with only target ports is still a port mixer.
			if (lineInfos[i] instanceof javaport.sound.sampled.Port.Info) return true;
		}

		// Check if there is at least one 
		// javaport.sound.sampled.Port.Info class
		lineInfos = m.getTargetLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			if (lineInfos[i] instanceof javaport.sound.sampled.Port.Info) return true;
		}

		return false;
	}

	/**
	 * Checks if the <code>javaport.sound.sampled.Mixer</code>
	 * supports SourceDataLines
	 * 
	 * @param m Mixer that needs to be checked
	 * @return true if SourceDL is supported
	 */
	public static boolean areSourceDataLinesSupported(javaport.sound.sampled.Mixer m) {

		javaport.sound.sampled.Line.Info[] lineInfos =
				m.getSourceLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("SourceDataLine")) return true;
		}

		return false;
	}

	/**
	 * Checks if the Mixer m
	 * supports TargetDataLines
	 * 
	 * @param m Mixer that needs to be checked
	 * @return true if TargetDL is supported
	 */
	public static boolean areTargetDataLinesSupported(javaport.sound.sampled.Mixer m) {

		javaport.sound.sampled.Line.Info[] lineInfos =
				m.getTargetLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			if( lineInfos[i].getLineClass().getSimpleName().equalsIgnoreCase("TargetDataLine"))  return true;
		}

		return false;
	}

	/**
	 * Returns the Line (Speaker) for the given mixer
	 * 
	 * @param m javaport.sound.sampled.Mixer
	 * @return a javaport.sound.sampled.Line (Speaker) Line 
	 */
	public javaport.sound.sampled.Line getSpeakerLine(javaport.sound.sampled.Mixer m) {

		SipLogger.debug("getSpeakerLine : " + m.getMixerInfo().getName());
		
		List<Port.Info> lineInfos = getPortInfo( m );
		Port.Info matchLineInfo = null;

		javaport.sound.sampled.Line line = null;

		Iterator<Port.Info> itr = lineInfos.iterator();
		Port.Info p;
		while(itr.hasNext()) {
			p = itr.next();
			
			// Currently we do not allow Source Lines to be used as speakers
			if(p.isSource()) continue;
			
			// Only target ports get here. The first one is the fallback, and a later port with
			// "speaker" in its name replaces it, the last such name winning. A port matching
			// Port.Info.SPEAKER ends the search at once.
			if(matchLineInfo==null) matchLineInfo = p;
			if(p.getName().toLowerCase().indexOf("speaker")!=-1) matchLineInfo = p;
			if(p.matches(javaport.sound.sampled.Port.Info.SPEAKER)) {
				matchLineInfo = p;
				break;
			}
		}

		if(matchLineInfo!=null) {
			try {
				// A LineUnavailableException is logged and yields null, the same result as finding
				// no target port.
				line = m.getLine(matchLineInfo);
				SipLogger.debug("Line : " + line.getLineInfo().toString() + " / " + line.getLineInfo().getLineClass());
				return line;
			} catch (javaport.sound.sampled.LineUnavailableException e) {
				SipLogger.error("getLine",e);
			}
		}

		return null;
	}

	/**
	 * Returns the Line (Microphone) for the given mixer
	 * 
	 * @param m mixer which has the line. Usually got through the <code>getMixerInfo()</code>
	 * method from a DataLine LineInfo
	 * @return a javaport.sound.sampled.Line (Microphone) Line 
	 */
	public Line getMicrophoneLine(javaport.sound.sampled.Mixer m) {

		SipLogger.debug("getMicrophoneLine()");
		
		List<Port.Info> lineInfos = getPortInfo( m );
		Port.Info matchLineInfo = null;

		javaport.sound.sampled.Line line = null;

		Iterator<Port.Info> itr = lineInfos.iterator();
		while(itr.hasNext()) {
			Port.Info p = itr.next();
			// We want source lines
			if(!p.isSource()) continue;
			
			// The first source port is the fallback, and a port matching Port.Info.MICROPHONE ends
			// the search. Unlike getSpeakerLine, there is no name test.
			if(matchLineInfo==null) matchLineInfo = p;
			if(p.matches(Port.Info.MICROPHONE)) {
				matchLineInfo = p;
				break;
			}
		}

		if(matchLineInfo!=null) {
			try {
				line = m.getLine(matchLineInfo);
				SipLogger.debug("Line : " + line.getLineInfo().toString() + " / " + line.getLineInfo().getLineClass());
				return line;
			} catch (javaport.sound.sampled.LineUnavailableException e) {
				SipLogger.error("getLine",e);
			}
		}

		return null;
	}

	/**
	 * Sets the minimum level for the Speaker and Microphone Lines
	 * of all port mixers and unmutes them
	 * 
	 * @param vol min level to be set
	 */
	public void setMinLevel(float vol) {

		List<Mixer> mixer = getPortMixers();

		Iterator<Mixer> itr = mixer.iterator();
		while(itr.hasNext()) {
			Mixer m = itr.next();

			Line sLine = getSpeakerLine(m);
			if(sLine!=null) {

				// Recorded before opening, so only lines opened here are closed again; a line that
				// was already open stays open.
				boolean closeit = !sLine.isOpen();
				
				try {
					if(!sLine.isOpen()) {
						sLine.open();
					}
					// getVolume returns 0 when the line has no volume control, so setVolume is
					// then called and returns without a change. The level is only ever raised
					// here, never lowered.
					if(getVolume(sLine)<vol) {
						setVolume(sLine,vol);
					}
					if(getMute(sLine)) {
						setMute(sLine,false);
					}
					if(closeit) {
						sLine.close();
					}
				} catch(Exception e) { }
			}


			Line mLine = getMicrophoneLine(m);
			if(mLine!=null) {

				boolean closeit = !mLine.isOpen();
				
				try {
					if(!mLine.isOpen()) {
						mLine.open();
					}
					if(getVolume(mLine)<vol) {
						setVolume(mLine,vol);
					}
					if(getMute(mLine)) {
						setMute(mLine,false);
					}
					
					// Selection is only logged; this method never selects the microphone.
					if(!getSelected(mLine)) {
						SipLogger.debug("The Microphone Line is not selected!");
					}
					
					if(closeit) {
						mLine.close();
					}
				} catch(Exception e) { }
			}

		}
	}

	/**
	 * Get the line's volume from 0 to 1
	 *  
	 * @param line from which we want to get the volume
	 * @return the volume
	 */
	public float getVolume(Line line) {

		if(line==null) return 0.0f;
		
		try {
			// The volume, mute and select helpers act only on open lines. A closed line reads as
			// 0, unmuted or unselected, and writes to it are ignored, so callers must open the
			// line first as setMinLevel does.
			if(!line.isOpen()) {
				SipLogger.debug("Line is closed!");
				return 0.0f;
			}

			FloatControl vol =
					(FloatControl) getControl(line,FloatControl.Type.VOLUME);

			if(vol==null) {
				SipLogger.debug("No Volume Control supported : " + line.getLineInfo().getLineClass());
				return 0.0f;
			}

			float range = vol.getMaximum() - vol.getMinimum();
			// Maps the control value onto 0..1. For example, minimum 0, maximum 65536 and value
			// 16384 give 0.25.
			float value = (vol.getValue()-vol.getMinimum()) / range;

			SipLogger.debug("Value : " + vol.getValue());
			SipLogger.debug("Volume : " + value);
			SipLogger.debug("Min Value : " + vol.getMinimum());
			SipLogger.debug("Max Value : " + vol.getMaximum());

			return value;
		} catch(Exception e) {
			SipLogger.error("getVolume",e);
		}
		
		return 0.0f;
	}

	/**
	 * Gets the Control with type ctype from the given line
	 * 
	 * @param line to which we want to get the control
	 * @param ctype of the control we are looking for
	 * @return the control or null if not contained
	 */
	protected Control getControl(javaport.sound.sampled.Line line, javaport.sound.sampled.Control.Type ctype) {

		if(line==null) return null;
		
		if(!line.isOpen()) {
			SipLogger.debug("Line is closed!");
			return null;
		}
		
		// The control is returned directly when the line supports the type. Otherwise only the
		// members of the first CompoundControl are searched, by type equality.
		if(line.isControlSupported(ctype)) {
			SipLogger.debug("Volume is supported : " + line.getLineInfo().getLineClass());
			return line.getControl(ctype);
		} else {
			// Try member controls of the first compound control
			Control controls[] = line.getControls();

			if(controls!=null) {
				CompoundControl cc = null;
				for(int i=0; i<controls.length; i++) {
					SipLogger.debug("Control : " + controls[i]);
					if(controls[i] instanceof CompoundControl) {
						cc = (CompoundControl)controls[i];
						break;
					}
				}
				if(cc!=null) {
					Control ccls[] = cc.getMemberControls();
					if(ccls!=null) {
						for(int i=0; i<ccls.length; i++) {
							SipLogger.debug("Control : " + ccls[i] + " / " + ccls[i].getType() + " / " + ccls[i].getType().getClass().getName());
							if(ccls[i].getType().equals(ctype)) return ccls[i];
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the Control whose type name equals ctype from the given line
	 * 
	 * @param line to which we want to get the control
	 * @param ctype name of the control type we are looking for
	 * @return the control or null if not contained
	 */
	protected Control getControl(javaport.sound.sampled.Line line, String ctype) {

		if(line==null) return null;
		
		if(!line.isOpen()) {
			SipLogger.debug("Line is closed!");
			return null;
		}
		
		// Try the controls, then the members of the last compound control
		Control controls[] = line.getControls();

		if(controls!=null) {
			CompoundControl cc = null;
			for(int i=0; i<controls.length; i++) {
				SipLogger.debug("Control : " + controls[i]);
				if(controls[i] instanceof CompoundControl) {
					cc = (CompoundControl)controls[i];
				}
				
				// Matching is by the type's string form, ignoring case, which is how setSelected
				// and getSelected find "Select". cc ends up holding the last CompoundControl in
				// the array.
				if(controls[i].getType().toString().equalsIgnoreCase(ctype)) {
					return controls[i];
				}
			}
			if(cc!=null) {
				Control ccls[] = cc.getMemberControls();
				if(ccls!=null) {
					for(int i=0; i<ccls.length; i++) {
						SipLogger.debug("Control : " + ccls[i] + " / " + ccls[i].getType() + " / " + ccls[i].getType().getClass().getName());
						if(ccls[i].getType().toString().equalsIgnoreCase(ctype)) return ccls[i];
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Set the volume of the given Volume Line to the given
	 * volume level
	 * 
	 * @param line javaport.sound.sampled.Line for which we want to set the volume
	 * @param volume to set from 0 to 1
	 */
	void setVolume(javaport.sound.sampled.Line line, float volume) {
		
		if(line==null) return;
		
		try {
			if(!line.isOpen()) {
				SipLogger.debug("Line is closed!");
				return;
			}
			
			javaport.sound.sampled.FloatControl vol =
					(javaport.sound.sampled.FloatControl) this.getControl(line,javaport.sound.sampled.FloatControl.Type.VOLUME);

			if(vol==null) {
				SipLogger.debug("No Volume Control supported : " + line.getLineInfo().getLineClass());
				return;
			}

			float range = vol.getMaximum() - vol.getMinimum();
			// This is the inverse of getVolume. For example, minimum -80, maximum 6 and volume 0.5
			// give -80 + 0.5 * 86 = -37. A volume outside 0..1 gives a value outside the control
			// range, and any exception from setValue is logged here, not thrown.
			float value = volume * range + vol.getMinimum();
			if(vol!=null) {
				vol.setValue(value);
			}
		} catch(Exception e) {
			SipLogger.error("setVolume",e);
		}
	}

	/**
	 * Gets the Mute Value of the Line l
	 * 
	 * @param l Line which we want to get the mute value from
	 * @return the current mute state of line l
	 */
	public boolean getMute(Line l) {
		if(l!=null) {
			try {
				if(!l.isOpen()) {
					SipLogger.debug("Line is closed!");
					return false;
				}

				javaport.sound.sampled.BooleanControl boolc =
						(javaport.sound.sampled.BooleanControl)this.getControl(l,BooleanControl.Type.MUTE);
				if(boolc!=null) {
					SipLogger.debug("getMute : " + boolc.getValue());					
					return boolc.getValue();
				}
			} catch(Exception e) {
				SipLogger.error("getMute",e);
			}
		}

		return false;
	}

	/**
	 * Sets the Mute Value of the Line acc to mute
	 * 
	 * @param l Line which we want to change the mute state
	 * @param mute which should be set for that line
	 */
	public void setMute(Line l, boolean mute) {
		if(l!=null) {
			try {
				if(!l.isOpen()) {
					SipLogger.debug("Line is closed!");
					return;
				}
				
				javaport.sound.sampled.BooleanControl boolc =
						(javaport.sound.sampled.BooleanControl)this.getControl(l,BooleanControl.Type.MUTE);
				if(boolc!=null) {
					boolc.setValue(mute);
				}
			} catch(Exception e) {
				SipLogger.error("setMute",e);
			}
		}
	}

	/**
	 * Sets the given line to be selected. 
	 * Normally useful for TargetDLs, as that can have multiple inputs (Lines) for
	 * the devices that are behind the TargetDL port mixer.
	 * 
	 * @param l Line to be selected
	 * @param select if it should be set to true (select) or false (unselect)
	 */
	public void setSelected(Line l, boolean select) {
		if(l!=null) {
			try {
				if(!l.isOpen()) {
					SipLogger.debug("Line is closed!");
					return;
				}
				
				javaport.sound.sampled.BooleanControl boolc =
						(javaport.sound.sampled.BooleanControl)this.getControl(l,"Select");
				if(boolc!=null) {
					SipLogger.debug("setSelected : " + select);
					boolc.setValue(select);
				}
			} catch(Exception e) {
				SipLogger.error("setSelected",e);
			}
		}
	}

	/**
	 * Finds out if the given line is selected
	 * 
	 * @param l to be checked
	 * @return true if line's state is selected
	 */
	public boolean getSelected(Line l) {
		
		boolean ret = false;
		
		if(l!=null) {
			try {
				if(!l.isOpen()) {
					SipLogger.debug("Line is closed!");
					return false;
				}
				
				javaport.sound.sampled.BooleanControl boolc =
						(javaport.sound.sampled.BooleanControl)this.getControl(l,"Select");
				if(boolc!=null) {
					SipLogger.debug("getSelected : " + boolc.getValue());
					ret = boolc.getValue();
				} else {
					SipLogger.debug("getSelected : control not available");
				}
			} catch(Exception e) {
				SipLogger.error("getSelected",e);
			}
		}

		return ret;
	}

	/**
	 * Returns a List of the javaport.sound.sampled.Port.Info
	 * (i.e. Microphone or Speaker)
	 * 
	 * @param m javaport.sound.sampled.Mixer
	 * @return list of supported Ports/Infos
	 */
	public List<Port.Info> getPortInfo(javaport.sound.sampled.Mixer m) {

		List<Port.Info> ret = new ArrayList<Port.Info>();
		
		// Collect the javaport.sound.sampled.Port.Info
		// entries of the source lines
		javaport.sound.sampled.Line.Info[] lineInfos =
				m.getSourceLineInfo();

		// Source ports are added before target ports. getSpeakerLine and getMicrophoneLine fall
		// back to the first suitable entry, so this order decides their default choice.
		for (int i = 0; i < lineInfos.length; i++) {
			if (lineInfos[i] instanceof javaport.sound.sampled.Port.Info) {
				ret.add((javaport.sound.sampled.Port.Info)lineInfos[i]);
			}
		}

		// Collect the javaport.sound.sampled.Port.Info
		// entries of the target lines
		lineInfos = m.getTargetLineInfo();

		for (int i = 0; i < lineInfos.length; i++) {
			if (lineInfos[i] instanceof Port.Info) {
				ret.add((Port.Info)lineInfos[i]);
			}
		}
		
		return ret;
	}

	/**
	 * Find the line mixer that corresponds to the port mixer m
	 * 
	 * @param m port mixer for which to find the line
	 * @return name of the line mixer
	 */
	public String getLineMixerbyPortMixer(javaport.sound.sampled.Mixer m) {
		// Returns the normalized line mixer name, not a Mixer. It is null when the port mixer had
		// no entry at the time this instance was built.
		return this.namemap.get(getNormalizedMixerName(m.getMixerInfo().getName()));
	}

	/**
	 * Find the line mixer that corresponds to the port mixer m
	 * 
	 * @param m port mixer for which to find the line
	 * @param list list of mixers to be searched
	 * @return matching line mixer or null
	 */
	public Mixer getLineMixerbyPortMixer(javaport.sound.sampled.Mixer m, List<Mixer> list) {
		// mname is null when the port mixer is not in namemap. Since equalsIgnoreCase(null) is
		// false, the method then returns null.
		String mname = this.namemap.get(getNormalizedMixerName(m.getMixerInfo().getName()));
		 
		Iterator<javaport.sound.sampled.Mixer> itr = list.iterator();
		
		javaport.sound.sampled.Mixer lmix = null;
		while(itr.hasNext()) {
			lmix = itr.next();
			// Candidates are normalized before comparing because namemap values are normalized
			// names.
			if(getNormalizedMixerName(lmix.getMixerInfo().getName()).equalsIgnoreCase(mname)) break;
			lmix = null;
		}
		
		return lmix;
	}
	
	
	/**
	 * Normalize a specific mixer name in order that it can be associated
	 * to another one
	 * 
	 * @param mname name of the mixer that needs to be normalized
	 * @return the normalized mixer name
	 */
	public static String getNormalizedMixerName(String mname) {
		// Lower case, remove "port ", replace plughw: with hw: and drop the sub device
		return mname.toLowerCase().replaceAll("port ","").replaceAll("plughw:","hw:").replaceAll(",.]", "]");
	}
	
	/**
	 * Prints the normalized forms of two sample names, then builds an instance, which also adjusts
	 * port levels through setMinLevel, and prints the device report.
	 */
	public static void main(String args[]) {
		
		// Both calls print "intel [hw:0]". The first is lowercased, "plughw:" becomes "hw:", and
		// ",0" is dropped because the pattern ",.]" removes a comma plus exactly one character
		// before "]". The second only loses "port ". A two-character sub device, as in ",10]", is
		// kept.
		System.out.println("Mixer : " + AudioControl.getNormalizedMixerName("Intel [plughw:0,0]"));
		System.out.println("Mixer : " + AudioControl.getNormalizedMixerName("Port Intel [hw:0]"));
		
		AudioControl audioControl = new AudioControl();
		
		System.out.println("Devices : \n" + audioControl.reportAudioDevicesToString());
	}
}
