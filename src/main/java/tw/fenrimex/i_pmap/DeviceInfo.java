/*
 * Mutable name/MAC pair for a Bluetooth device. MainActivity compares entries by MAC alone to skip
 * duplicates found during scanning.
 */
package tw.fenrimex.i_pmap;

public class DeviceInfo {
	private String NAME , MAC;
	public DeviceInfo(String _NAME , String _MAC){
		NAME = _NAME ;
		MAC = _MAC;
	}
	public String GetName(){
		return NAME;
	}
	public String GetMAC(){
		return MAC;
	}
	public void setNAME(String _NAME){
		this.NAME = _NAME;
	}
	public void setMAC(String _MAC){
		this.MAC = _MAC;
	}
}
