/*
 * One history list row. It holds the formatted display name, the raw file name used for sorting
 * and passed to ShowHistory, and the full path used to delete the file.
 */
package tw.fenrimex.i_pmap;

public class Lsv_History_Btn {
	
	private String mShowName;
	private String mFileName;
	private String mPath;
	public Lsv_History_Btn(String ShowName,String FileName,String Path){
		mShowName = ShowName;
		mFileName = FileName;
		mPath = Path;
	}
	
	public String getShowName(){
		return mShowName;
	}
	
	public String getFileName(){
		return mFileName;
	}
	
	public String getPath(){
		return mPath;
	}
	
	public void setShowName(String ShowName){
		mShowName = ShowName;
	}
	
	public void setFileName(String FileName){
		mFileName = FileName;
	}
	
	public void setPath(String Path){
		mPath = Path;
	}
	
	
}
