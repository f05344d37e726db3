/*
 * Holds a width and height, compares two of them by value with equals, and orders them with
 * compare, which VideoQuality uses to pick a resolution index.
 */
package com.belmevia.lib.video;

public class VideoRes {


	protected int width;
	protected int height;

	public VideoRes(int width, int height) {
		super();
		this.width = width;
		this.height = height;
	}


	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null){
			return false;
		}
		else if(o instanceof VideoRes){
			VideoRes d = (VideoRes)o;
			return d.getWidth() == this.getWidth() && d.getHeight() == this.getHeight();
		}
		else {
			// For a non-VideoRes argument this is Object's identity check.
			return super.equals(o);
		}
	}

	/**
	 * Compares by both dimensions, falling back to the sum of width and height.
	 * @return	0 if equal, -1 if smaller, 1 if larger
	 */
	public int compare(VideoRes v){

		if(v.width == width && v.height == height){
			return 0;
		}
		else if(width < v.width	&& height < v.height){
			return -1;
		}
		else if(width > v.width && height > v.height){
			return 1;
		}
		else {
			// Reached when one dimension is larger and the other smaller; e.g. 640x360 against
			// 480x480 compares 1000 with 960 and returns 1.
			return (width + height < v.width + v.height)? -1 : 1;
		}
	}

}
