/*
 * A mutable holder for one list entry's file number and size. Both are strings and default to "0"
 * until the parser sets them.
 */
package org.teltevik.PassoverEng;

public class FileItem {
	
	private String fileNo;
	private String fileSize;

	public FileItem() {
		this.setFileNo("0");
		this.setFileSize("0");
	}

	public String getFileNo() {
		return fileNo;
	}

	public void setFileNo(String fileNo) {
		this.fileNo = fileNo;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
