package fr.fenvavio.anhds.imagelist;

/**
 * ImageData represent the image inside the ImageList 
 * 
 *
 */
public final class ImageData {
	
	
	private String url = "";
	private String destination = "";
	private String fileName = "";
	private  long size;

	public String getDestination() {
		return destination;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * setUrl fill the image name and its destination
	 * 
	 * @param url String containing destination and file name
	 */
	public void setUrl(final String url) {
		// Every segment but the last is appended to destination with a slash, so "a/b/c.png" gives
		// "a/b/" and "c.png". Repeated calls keep appending to destination.
		String[] segments = url.split("/");
		for (int i = 0; i < segments.length -1; i++) {
			destination += segments[i] + "/";
		}
		fileName = segments[segments.length - 1];
	}

	/**
	 * getFileName : the local image file name
	 * 
	 * @return the filename
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Get the file size
	 * 
	 * @return the file size
	 */
	public long getSize() {
		return size;
	}


	@Override
	public String toString() {
		return "ImageData [url=" + url + ", destination=" + destination
				+ ", size=" + size + "]";
	}
}
