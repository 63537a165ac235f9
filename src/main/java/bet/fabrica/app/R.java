package bet.fabrica.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black=0x7f040021;
        public static int ic_launcher_background=0x7f040041;
        public static int purple_200=0x7f040058;
        public static int purple_500=0x7f040059;
        public static int purple_700=0x7f04005a;
        public static int teal_200=0x7f040067;
        public static int teal_700=0x7f040068;
        public static int white=0x7f04006d;

        private color() {
        }
    }

    public static final class drawable {
        public static int cashier_machine=0x7f060057;
        public static int dropdown=0x7f0600af;
        public static int dropup=0x7f0600b0;
        public static int ic_paste=0x7f0600ae;
        public static int logo_icon=0x7f0600b1;
        public static int clipboard=0x7f060058;
        public static int clover=0x7f060059;
        public static int clover_leaf=0x7f06005a;
        public static int copy=0x7f06006e;
        public static int corner=0x7f06006f;
        public static int goal=0x7f060070;
        public static int jb_01=0x7f060079;
        public static int jb_02=0x7f06007a;
        public static int jb_03=0x7f06007b;
        public static int jb_04=0x7f06007c;
        public static int jb_05=0x7f06007d;
        public static int jb_06=0x7f06007e;
        public static int jb_07=0x7f06007f;
        public static int jb_08=0x7f060080;
        public static int jb_09=0x7f060081;
        public static int jb_10=0x7f060082;
        public static int jb_11=0x7f060083;
        public static int jb_12=0x7f060084;
        public static int jb_13=0x7f060085;
        public static int jb_14=0x7f060086;
        public static int jb_15=0x7f060087;
        public static int jb_16=0x7f060088;
        public static int jb_17=0x7f060089;
        public static int jb_18=0x7f06008a;
        public static int jb_19=0x7f06008b;
        public static int jb_20=0x7f06008c;
        public static int jb_21=0x7f06008d;
        public static int jb_22=0x7f06008e;
        public static int jb_23=0x7f06008f;
        public static int jb_24=0x7f060090;
        public static int jb_25=0x7f060091;
        public static int logo=0x7f060092;
        public static int logout=0x7f060093;
        public static int penaltykick=0x7f0600a1;
        public static int printer=0x7f0600a2;
        public static int redcard=0x7f0600a3;
        public static int report=0x7f0600a4;
        public static int reset_password=0x7f0600a5;
        public static int system_update=0x7f0600a6;
        public static int text=0x7f0600a8;
        public static int ticket=0x7f0600a9;
        public static int tickets=0x7f0600aa;
        public static int yellowcard=0x7f0600ad;

        private drawable() {
        }
    }

    public static final class id {

        public static int cupomView=0x7f070050;
        public static int hiddenContainer=0x7f070060;

        private id() {
        }
    }

    public static final class layout {

        public static int layout_coupon=0x7f0a001f;
       private layout() {
        }
    }

    public static final class mipmap {

        public static int ic_launcher=0x7f0b0000;
        public static int ic_launcher_adaptive_back=0x7f0b0001;
        public static int ic_launcher_adaptive_fore=0x7f0b0002;
        private mipmap() {
        }
    }

    public static final class raw {
        public static int payment=0x7f0c0001;

        private raw() {
        }
    }

    public static final class string {

        public static int app_name=0x7f0d001c;
        public static int gcm_defaultSenderId=0x7f0d003b;
        public static int google_api_key=0x7f0d003c;
        public static int google_app_id=0x7f0d003d;
        public static int google_crash_reporting_api_key=0x7f0d003e;
        public static int google_storage_bucket=0x7f0d003f;
        public static int new_bet=0x7f0d007e;
        public static int project_id=0x7f0d007d;

        private string() {
        }
    }

    public static final class style {

        public static int Theme_Printertest = 0x7f0e010f;

        private style() {
        }
    }

    public static final class xml {

        public static int activity_main=0x7f100000;
       public static int backup_rules=0x7f100001;

        public static int data_extraction_rules=0x7f100002;

        public static int file_paths=0x7f100003;

        public static int network_security_config=0x7f100004;

        public static int provider_paths = 0x7f100005;

        public static int styles = 0x7f100006;

        private xml() {
        }
    }
}
