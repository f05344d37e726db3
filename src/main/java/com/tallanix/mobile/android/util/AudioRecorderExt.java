/*
 * Records mono 16-bit PCM from the microphone into a WAV file. start opens an AudioRecord and
 * spawns a thread that writes 44 placeholder bytes, then appends each captured chunk until stop
 * clears the recording flag, and finally overwrites the placeholder with a header sized from the
 * final file length. setOutputFile must be called before start; stop blocks until that thread has
 * finished, then releases and drops the AudioRecord, so another start builds a fresh one.
 */
package com.tallanix.mobile.android.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StreamUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Very simple implementation of an audio recording to a WAV file.
 */
public class AudioRecorderExt
{

	private static final int RECORDER_SAMPLERATE = 22050;

	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;

	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private static final int RECORDER_BPP = 16;

	private AudioRecord _recorder = null;

	private int _bufferSize = 0;

	private Thread _recordingThread = null;

	/**
	 * volatile because stop clears it on the caller's thread while the writer thread polls it in
	 * its loop.
	 */
	private volatile boolean _isRecording = false;

	private String _file = null;

	public AudioRecorderExt()
	{
		// Buffer size is the platform minimum for the chosen rate; it sizes both the AudioRecord
		// and each read chunk.
		_bufferSize =
			AudioRecord.getMinBufferSize(getSampleRate(), RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING);
	}

	public void setOutputFile(final String file)
	{
		Ln.d("c2app", "AudioRecorderExt.setOutputFile() - file: %s", file);
		this._file = file;
	}

	/**
	 * getMinBufferSize reports errors as negative codes, so any non-positive result for 22050 Hz
	 * falls back to 8000 Hz; the constructor, start and the header writer each repeat this query.
	 */
	private int getSampleRate()
	{
		int sampleRate;
		final int min = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
				AudioFormat.CHANNEL_CONFIGURATION_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT);
	
		if(min > 0)
			sampleRate = RECORDER_SAMPLERATE;
		else
			sampleRate = 8000;

		return sampleRate;
	}
	
	public void start()
	{
		final int sampleRate = getSampleRate();
		Ln.d("c2app", "AudioRecorderExt.start() - sampleRate: %d", sampleRate);
		{
			_recorder =
				new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
					RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, _bufferSize);
		}

		if (_recorder.getState() == AudioRecord.STATE_INITIALIZED)
			_recorder.startRecording();

		_isRecording = true;

		_recordingThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");

		_recordingThread.start();
	}

	private boolean writeAudioDataToFile()
	{
		Ln.d("c2app", "AudioRecorderExt.writeAudioDataToFile()");

		final byte data[] = new byte[_bufferSize];

		FileOutputStream os;
		try
		{
			os = new FileOutputStream(_file);
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
			Ln.w("c2app",
				"* * * Warning: AudioRecorderExt.writeAudioDataToFile() - unable to open file: %s", _file);
			return false;
		}

		// 44 bytes is the size of the canonical WAV header that writeWaveFileHeader later
		// overwrites in place.
		final byte[] buffer = new byte[44];
		// just make sure file is big enough, we need to write the actual header at the end
		try
		{
			os.write(buffer);
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			StreamUtils.closeQuietly(os);
			return false;
		}

		int read = 0;

		while (_isRecording)
		{
			read = _recorder.read(data, 0, _bufferSize);

			// Chunks reporting an error code or no data are skipped.
			if (read > 0)
			{
				try
				{
					// A failed write is printed and that chunk is lost, but the loop keeps
					// reading.
					os.write(data, 0, read);
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		try
		{
			// The stream must be closed before the header pass so the RandomAccessFile sees the
			// final length.
			os.close();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			return false;
		}

		// Mono 16-bit gives a byte rate of sampleRate * 16 * 1 / 8: 44100 bytes per second at
		// 22050 Hz, 16000 at 8000 Hz.
		try
		{
			// write proper header to wav file and we are done here
			writeWaveFileHeader(getSampleRate(), 1, (getSampleRate()*RECORDER_BPP*1)/8);
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void stop()
	{
		if (null != _recorder)
		{
			// Cleared first so the writer loop ends after its current read returns.
			_isRecording = false;

			if (_recorder.getState() == AudioRecord.STATE_INITIALIZED)
				_recorder.stop();
			if (null != _recordingThread)
			{
				try
				{
					// Waiting here ensures the header has been written and the thread no longer
					// reads from the recorder before release below.
					_recordingThread.join();
				}
				catch (final InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
			_recorder.release();
			

			_recorder = null;
			_recordingThread = null;
		}
	}

	private void writeWaveFileHeader(final long sr, final int ch,
			final long byteRate) throws IOException
	{
		final RandomAccessFile raf = new RandomAccessFile(_file, "rw");
		// Everything after the 44-byte header is audio, and the RIFF size counts the file after
		// its first 8 bytes, hence +36: a 10-second 22050 Hz recording of 441000 audio bytes gives
		// a 441044-byte file and totalDataLen 441036.
		final long audioLen = raf.length() - 44;
		final long totalDataLen = audioLen + 36;
		
		Ln.d("c2app", "AudioRecorderExt.writeWaveFileHeader() - audioLen: %d, totalDataLen: %d, sr: %d, ch: %d, byteRate: %d", audioLen, totalDataLen, sr, ch, byteRate);
		
		// Multi-byte fields are written little-endian by shifting and masking one byte at a time;
		// only the low 32 bits of each length are kept.
		final byte[] header =
			new byte[]
			{ 0x52, 0x49, 0x46, 0x46, // RIFF/WAVE header
				(byte) (totalDataLen & 0xff),
				(byte) ((totalDataLen >> 8) & 0xff),
				(byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff), 0x57, 0x41, 0x56, 0x45,
				0x66, 0x6d, 0x74, 0x20, // 'fmt ' chunk
				0x10, 0x00, 0x00, 0x00, // 16 bits for 'fmt ' chunk data
				0x01, 0x00, // audio format 1=PCM
				(byte) ch, 0x00, (byte) (sr & 0xff), (byte) ((sr >> 8) & 0xff),
				(byte) ((sr >> 16) & 0xff), (byte) ((sr >> 24) & 0xff),
				(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff),
				(byte) ((byteRate >> 24) & 0xff), 0x02, 0x00, 16, 0x00, 0x64,
				0x61, 0x74, 0x61, // 'data' chunk
				(byte) (audioLen & 0xff), (byte) ((audioLen >> 8) & 0xff),
				(byte) ((audioLen >> 16) & 0xff),
				(byte) ((audioLen >> 24) & 0xff) };
		try
		{
			raf.write(header, 0, 44);
		}
		finally
		{
			raf.close();
		}
	}


}
