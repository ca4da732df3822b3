package tw.fenrimex.i_pmap;

public final class R {
    public static final class anim {
        public static final int popup_enter=0x7f040000;
        public static final int popup_exit=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int aaa=0x7f050002;
        public static final int one=0x7f050000;
        public static final int two=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int back2=0x7f020001;
        public static final int ble_off=0x7f020002;
        public static final int ble_off2=0x7f020003;
        public static final int ble_on=0x7f020004;
        public static final int ble_on2=0x7f020005;
        public static final int btn=0x7f020006;
        public static final int btn_back=0x7f020007;
        public static final int btn_ble_off=0x7f020008;
        public static final int btn_ble_on=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int nostate=0x7f02000b;
        public static final int nostate2=0x7f02000c;
        public static final int one=0x7f02000d;
        public static final int papabg=0x7f02000e;
        public static final int two=0x7f02000f;
    }
    public static final class id {
        public static final int TableLayout02=0x7f0a000c;
        public static final int TextView01=0x7f0a0016;
        public static final int action_settings=0x7f0a0023;
        public static final int btnSend=0x7f0a000e;
        public static final int btn_diaolog_cancel=0x7f0a0008;
        public static final int btn_diaolog_ok=0x7f0a0007;
        public static final int btn_new=0x7f0a0002;
        public static final int btn_papa_disconnect=0x7f0a0018;
        public static final int btn_papa_scan=0x7f0a0017;
        public static final int corona_view=0x7f0a0014;
        public static final int data_value=0x7f0a000b;
        public static final int ddd=0x7f0a001f;
        public static final int edtSend=0x7f0a000d;
        public static final int history_view=0x7f0a001d;
        public static final int img_bluetooth=0x7f0a0003;
        public static final int img_lsv_history=0x7f0a0012;
        public static final int img_papa_back=0x7f0a0015;
        public static final int lay_lsv_history=0x7f0a0011;
        public static final int lsv_history=0x7f0a0004;
        public static final int lsv_papa=0x7f0a001c;
        public static final int menu_connect=0x7f0a0021;
        public static final int menu_disconnect=0x7f0a0022;
        public static final int menu_refresh=0x7f0a0020;
        public static final int menu_scan=0x7f0a0024;
        public static final int menu_stop=0x7f0a0025;
        public static final int ssss=0x7f0a001e;
        public static final int svResult=0x7f0a000a;
        public static final int textView1=0x7f0a001a;
        public static final int tvLinearLayout=0x7f0a0009;
        public static final int txv_diaolog_mac=0x7f0a0006;
        public static final int txv_diaolog_name=0x7f0a0005;
        public static final int txv_history=0x7f0a0001;
        public static final int txv_item_big=0x7f0a000f;
        public static final int txv_item_small=0x7f0a0010;
        public static final int txv_lsv_history=0x7f0a0013;
        public static final int txv_papa_devicename=0x7f0a001b;
        public static final int txv_title=0x7f0a0000;
        public static final int txv_toback=0x7f0a0019;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int dialog_layout=0x7f030001;
        public static final int gatt_services_characteristics=0x7f030002;
        public static final int lsv_item=0x7f030003;
        public static final int lsv_item_history=0x7f030004;
        public static final int newdata=0x7f030005;
        public static final int popurwindow=0x7f030006;
        public static final int showhistory=0x7f030007;
        public static final int ssssa=0x7f030008;
    }
    public static final class menu {
        public static final int gatt_services=0x7f090000;
        public static final int main=0x7f090001;
    }
    public static final class string {
        public static final int Connect_error=0x7f07000d;
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int ble_not_supported=0x7f07000e;
        public static final int bluesearch=0x7f070006;
        public static final int comeback=0x7f070008;
        public static final int connected=0x7f070013;
        public static final int delete=0x7f070007;
        public static final int diaolog_cancel=0x7f07000c;
        public static final int diaolog_mac_hit=0x7f07000a;
        public static final int diaolog_name_hit=0x7f070009;
        public static final int diaolog_ok=0x7f07000b;
        public static final int disconnected=0x7f070014;
        public static final int error_bluetooth_not_supported=0x7f070016;
        public static final int handadd=0x7f070005;
        public static final int hello_world=0x7f070002;
        public static final int history=0x7f070004;
        public static final int label_data=0x7f07000f;
        public static final int label_device_address=0x7f070010;
        public static final int label_state=0x7f070011;
        public static final int menu_connect=0x7f07001b;
        public static final int menu_disconnect=0x7f07001c;
        public static final int menu_scan=0x7f07001d;
        public static final int menu_stop=0x7f07001e;
        public static final int no_data=0x7f070012;
        public static final int send=0x7f07001a;
        public static final int title=0x7f070003;
        public static final int title_devices=0x7f070015;
        public static final int unknown_characteristic=0x7f070018;
        public static final int unknown_device=0x7f070017;
        public static final int unknown_service=0x7f070019;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int PopupAnimation=0x7f080002;
    }
}
