/*
 * Holds the metadata of one video frame, filled from the int array that the native decode and peek
 * calls write. Index gives each field's slot in that array. update copies the slots into typed
 * fields and converts the color model code through ColorModel.create.
 */
package com.belmevia.lib.android.nativevideo.core;

//Format: int[error, width, height, colorModel, sizeInBytes, orientation, ssrc]
public class FrameInfo {
	public static final int ERROR_NOT_INITIALIZED = -2000;
	/**
	 * Counts every Index constant including None, so it is 8 while the array has 7 slots (indices
	 * 0 to 6); callers size the array as length() - 1.
	 */
	private static int __length = Index.values().length;
	
	public static int length(){
		return __length;
	}
	
	public enum Index{
		None(-1),
		Error(0),
		Width(1),
		Height(2),
		ColorModel(3),
		SizeInBytes(4),
		Orientation(5),
		Ssrc(6);
		
		private int _value;
		public int value(){return _value;}
		
		private Index(int value){
			_value = value;
		}
		
		public static Index create(int value){
			Index[] indices = Index.values();
			for(Index idx : indices){
				if(idx.value() == value)
					return idx;
			}
			return None;
		}
	}
	
	private int _error;
	private int _width;
	private int _height;
	private ColorModel _colorModel;
	private int _sizeInBytes;
	private int _orientation;
	private int _ssrc;
	
	/**
	 * Marks the info as not yet filled. The other fields keep Java defaults, so the color model is
	 * null until update runs.
	 */
	public FrameInfo(){
		_error = ERROR_NOT_INITIALIZED;
	}

	public FrameInfo(int[] frameInfo){
		update(frameInfo);
	}

	/**
	 * Copies each field. ColorModel is an enum, so sharing the reference is enough.
	 */
	public FrameInfo(FrameInfo src){
		this(src._error, src._width, src._height, src._colorModel, src._sizeInBytes, src._orientation, src._ssrc);
	}
	
	
	public FrameInfo(int error, int width, int height, ColorModel colorModel, int sizeInBytes, int orientation, int ssrc){
		_error = error;
		_width = width;
		_height = height;
		_colorModel = colorModel;
		_sizeInBytes = sizeInBytes;
		_orientation = orientation;
		_ssrc = ssrc;
	}
	
	/**
	 * Accepts arrays of at least length() - 1 = 7 ints. A shorter array throws before any field
	 * changes, so the object stays as it was, and any extra trailing ints are ignored.
	 */
	public void update(int[] frameInfo){
		if(frameInfo.length < __length -1)
			throw new IllegalArgumentException();
		
		_error = frameInfo[Index.Error.value()];
		_width = frameInfo[Index.Width.value()];
		_height = frameInfo[Index.Height.value()];
		_colorModel = ColorModel.create(frameInfo[Index.ColorModel.value()]);
		_sizeInBytes= frameInfo[Index.SizeInBytes.value()];
		_orientation = frameInfo[Index.Orientation.value()];
		_ssrc = frameInfo[Index.Ssrc.value()];
	}
	
	public int getError() {
		return _error;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public ColorModel getColorModel() {
		return _colorModel;
	}

	public int getSizeInBytes() {
		return _sizeInBytes;
	}
	
	public int getOrientation() {
		return _orientation;
	}
	
	public int getSsrc(){
		return _ssrc;
	}
	
	public void setOrientation(int newValue){
		_orientation = newValue;
	}
	
	public void setSsrc(int newValue){
		_ssrc = newValue;
	}


	/**
	 * Prints only the error, dimensions, size and color model; orientation and ssrc are not
	 * included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\t");
		builder.append("Error:"); builder.append(_error);
		builder.append("; ");
		builder.append("Dimension: "); builder.append(_width);
		builder.append("x"); builder.append(_height);
		builder.append("; ");
		builder.append("tSize: "); builder.append(_sizeInBytes);
		builder.append("; ");
		builder.append("ColorModel: "); builder.append(_colorModel);
		return builder.toString();
	}

}
