/*
 * Measures CPU load from the Linux /proc/stat counters, for the whole CPU and for each core.
 * refresh() reopens the file, reads every line and closes it. Lines whose first field contains cpu
 * update a CpuStat chosen by line position: the first line is the aggregate, and later lines are
 * core 0, 1 and so on. Each CpuStat turns the difference between two successive readings into a
 * busy percentage. getUsage averages the per-core percentages, and toString refreshes once and
 * reports them all.
 */
package com.belmevia.sdk.lib.util;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class CpuUsage {
    // ================================================================================================
    // Private static member vars
    // ================================================================================================
	private static CpuUsage instance = new CpuUsage();

    // ================================================================================================
    // Private member vars
    // ================================================================================================
	
	private RandomAccessFile statFile;
	/**
	 * Per-core stats indexed by line order after the aggregate line; created lazily and grown as
	 * more cpu lines appear.
	 */
	private ArrayList<CpuStat> coreStats;
	/**
	 * Aggregate stat from the first line, created on first read.
	 */
	private CpuStat totalStat;

	// ================================================================================================
	// Construction
	// ================================================================================================

	private CpuUsage() {
	}

	// ================================================================================================
	// Private methods
	// ================================================================================================

	private void openStatFile() throws FileNotFoundException {
		// Opened anew on every refresh and closed after reading, so each read sees current kernel
		// counters.
		statFile = new RandomAccessFile("/proc/stat", "r");
	}

	// ================================================================================================
	// Public static methods
	// ================================================================================================

	public static CpuUsage getInstance() {
		return instance;
	}

	// ================================================================================================
	// Private methods
	// ================================================================================================

	private void readStatLines() {
		if (statFile != null) {
			String line;
			// -1 marks the first line, the aggregate cpu line, and each further line increments
			// it, so cpu0 gets 0. Non-cpu lines also increment it but are ignored by
			// parseStatLine.
			int cpuIndex = -1; 
			try {
				statFile.seek(0);

				do  {
					line = statFile.readLine();
					if (line != null) parseStatLine(cpuIndex, line);
					++cpuIndex;
				} while(line != null);
				
			}	catch(IOException ex){
				// An IOException mid-read keeps whatever stats were updated before the failing
				// line.
				Log.e("CpuUsage", "Ops: " + ex);
			}
		}
	}

	/**
	 * statFile stays set after closing; the next refresh replaces it.
	 */
	public void closeStatFile() throws IOException {
		if (statFile != null) {
			statFile.close();
		}
	}

	// ================================================================================================
	// Public methods
	// ================================================================================================

	public synchronized void refresh() {
		// closeStatFile runs only when reading returns normally. readStatLines catches its own
		// read errors, so it normally does.
		try {
			openStatFile();
			readStatLines();
			closeStatFile();
		} catch(FileNotFoundException ex) {
			// Cleared so readStatLines and closeStatFile skip their work until the next successful
			// open.
			statFile = null;
			Log.e("CpuUsage", "cannot open /proc/stat: " + ex);
		} catch(IOException ex) {
			Log.e("CpuUsage", "cannot close /proc/stat: " + ex);
		}
	}

	@Override
	public synchronized String toString() {
		// Refreshes once here and reads getUsage(false) below, so the whole summary comes from one
		// sample and a second read does not shrink the measured interval.
		refresh();

		StringBuffer sb = new StringBuffer();

		if (totalStat != null) {
			sb.append("Cpu Total : ");
			sb.append(totalStat.getUsage());
			sb.append("%");
		}

		if (coreStats != null) {
			CpuStat cpuStat;
			for(int i = 0; i < coreStats.size(); ++i) {
				cpuStat = coreStats.get(i);
				sb.append(" Cpu Core(" + i + ") : ");
		        sb.append(cpuStat.getUsage());
		        sb.append("%");
			}
		}

		sb.append(" -> ").append(getUsage(false));
		return sb.toString();
	}

	private void parseStatLine(int cpuIndex, String line) {

		if (line != null && line.length() > 0) {
			// Fields are split on one or more spaces, which also handles a double space after the
			// aggregate cpu label.
			final String[] readings = line.split("[ ]+");
			
			// Matches cpu, cpu0, cpu1 and so on; all other /proc/stat lines are skipped.
			if (readings[0].indexOf("cpu") != -1) {
				updateCpuStat(cpuIndex, readings);
			}			
			
		} else {
			Log.e("CpuUsage", "unable to get cpu line");
		}
	}

	private void updateCpuStat(int cpuIndex, String readings[]) {
		CpuStat cpuStat;

		if (cpuIndex == -1) {
			if (totalStat == null) {
				totalStat = new CpuStat();
			}

			cpuStat = totalStat;
			cpuStat.update(readings);

		} else {
			if (coreStats == null) {
				coreStats = new ArrayList<CpuUsage.CpuStat>();				
			}

			// A known core is updated in place, so its last counters carry over into the next
			// delta.
			if (cpuIndex < coreStats.size()) {
				coreStats.get(cpuIndex).update(readings);

			} else {
				// A new core index is appended, which lines up with cpuIndex because cores are
				// read in order from 0.
				cpuStat = new CpuStat();
				cpuStat.update(readings);
				coreStats.add(cpuStat);
			}
		}
	}

	/**
	 * Pass false to use the values from the last refresh without reading /proc/stat again.
	 */
	public synchronized int getUsage(boolean refresh) {

		if (refresh) {
			refresh();
		}
		
		// Integer mean of the core usages. Example: cores at 25, 30 and 40 give 95 / 3 = 31. The
		// result is 0 when no cores were read.
		if (coreStats != null && !coreStats.isEmpty()) {
			int usage = 0;
			for(int i = 0; i < coreStats.size(); ++i) {
				usage += coreStats.get(i).getUsage();
			}

			return usage / coreStats.size();		
		}

		return 0;
	}
	
    // ================================================================================================
    // Private Types
    // ================================================================================================
	
	public class CpuStat {
		/**
		 * Busy percentage over the interval between the last two updates.
		 */
		private int usage;
		/**
		 * Counters from the previous update, 0 before the first, so the first result covers the
		 * time since the counters started.
		 */
		private long lastTotal;
		private long lastIdle;
		
		public CpuStat() {
			usage = 0;
			lastTotal = 0;
			lastIdle = 0;
		}
		
		private int getUsage() {
			return usage;
		}
		
		
	    public void update(String readings[]) {
	    	long currentTotal = 0;
	    	// Field 4 is the idle counter; the fields are label, user, nice, system, idle and so
	    	// on.
	    	long currentIdle  = Long.parseLong(readings[4], 10);
	    
	    	boolean isFirst = true;
	    	// Every field after the label is added to the total, idle included.
	    	for(String n : readings) {
		        if (isFirst)
		        	isFirst = false;
		        else {
		            currentTotal += Long.parseLong(n, 10);
		        }
	    	}
		    
	        long isdiff = currentIdle  - lastIdle ;
	        long totdiff = currentTotal - lastTotal;

	        // Busy share = (total delta - idle delta) / total delta. Example: previous total 1000
	        // and idle 800, now 1200 and 950, gives (200 - 150) / 200 * 100 = 25.
	        usage =  (int)(((float)(totdiff - isdiff) / totdiff) * 100);
	        lastTotal = currentTotal;
	        lastIdle  = currentIdle;

	    	Log.i("CpuUsage", "CPU total=" + currentTotal + "; idle=" + currentIdle + "; usage=" + usage);
	    }
	}
}
