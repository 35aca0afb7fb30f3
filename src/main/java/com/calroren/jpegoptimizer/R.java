package com.calroren.jpegoptimizer;

public final class R {
    private R() {}

    public static final class array {
        public static final int sizes = 2130903040;

        private array() {}
    }

    public static final class color {
        public static final int colorAccent = 2131099695;
        public static final int colorPrimary = 2131099696;
        public static final int colorPrimaryDark = 2131099697;
        public static final int ic_launcher_background = 2131099746;
        public static final int md_theme_dark_background = 2131100517;
        public static final int md_theme_dark_error = 2131100518;
        public static final int md_theme_dark_errorContainer = 2131100519;
        public static final int md_theme_dark_inverseOnSurface = 2131100520;
        public static final int md_theme_dark_inversePrimary = 2131100521;
        public static final int md_theme_dark_inverseSurface = 2131100522;
        public static final int md_theme_dark_onBackground = 2131100523;
        public static final int md_theme_dark_onError = 2131100524;
        public static final int md_theme_dark_onErrorContainer = 2131100525;
        public static final int md_theme_dark_onPrimary = 2131100526;
        public static final int md_theme_dark_onPrimaryContainer = 2131100527;
        public static final int md_theme_dark_onSecondary = 2131100528;
        public static final int md_theme_dark_onSecondaryContainer = 2131100529;
        public static final int md_theme_dark_onSurface = 2131100530;
        public static final int md_theme_dark_onSurfaceVariant = 2131100531;
        public static final int md_theme_dark_onTertiary = 2131100532;
        public static final int md_theme_dark_onTertiaryContainer = 2131100533;
        public static final int md_theme_dark_outline = 2131100534;
        public static final int md_theme_dark_outlineVariant = 2131100535;
        public static final int md_theme_dark_primary = 2131100536;
        public static final int md_theme_dark_primaryContainer = 2131100537;
        public static final int md_theme_dark_scrim = 2131100538;
        public static final int md_theme_dark_secondary = 2131100539;
        public static final int md_theme_dark_secondaryContainer = 2131100540;
        public static final int md_theme_dark_shadow = 2131100541;
        public static final int md_theme_dark_surface = 2131100542;
        public static final int md_theme_dark_surfaceTint = 2131100543;
        public static final int md_theme_dark_surfaceVariant = 2131100544;
        public static final int md_theme_dark_tertiary = 2131100545;
        public static final int md_theme_dark_tertiaryContainer = 2131100546;
        public static final int md_theme_light_background = 2131100547;
        public static final int md_theme_light_error = 2131100548;
        public static final int md_theme_light_errorContainer = 2131100549;
        public static final int md_theme_light_inverseOnSurface = 2131100550;
        public static final int md_theme_light_inversePrimary = 2131100551;
        public static final int md_theme_light_inverseSurface = 2131100552;
        public static final int md_theme_light_onBackground = 2131100553;
        public static final int md_theme_light_onError = 2131100554;
        public static final int md_theme_light_onErrorContainer = 2131100555;
        public static final int md_theme_light_onPrimary = 2131100556;
        public static final int md_theme_light_onPrimaryContainer = 2131100557;
        public static final int md_theme_light_onSecondary = 2131100558;
        public static final int md_theme_light_onSecondaryContainer = 2131100559;
        public static final int md_theme_light_onSurface = 2131100560;
        public static final int md_theme_light_onSurfaceVariant = 2131100561;
        public static final int md_theme_light_onTertiary = 2131100562;
        public static final int md_theme_light_onTertiaryContainer = 2131100563;
        public static final int md_theme_light_outline = 2131100564;
        public static final int md_theme_light_outlineVariant = 2131100565;
        public static final int md_theme_light_primary = 2131100566;
        public static final int md_theme_light_primaryContainer = 2131100567;
        public static final int md_theme_light_scrim = 2131100568;
        public static final int md_theme_light_secondary = 2131100569;
        public static final int md_theme_light_secondaryContainer = 2131100570;
        public static final int md_theme_light_shadow = 2131100571;
        public static final int md_theme_light_surface = 2131100572;
        public static final int md_theme_light_surfaceTint = 2131100573;
        public static final int md_theme_light_surfaceVariant = 2131100574;
        public static final int md_theme_light_tertiary = 2131100575;
        public static final int md_theme_light_tertiaryContainer = 2131100576;
        public static final int my_tint = 2131100632;
        public static final int seed = 2131100649;

        private color() {}
    }

    public static final class dimen {
        public static final int fab_margin = 2131165330;

        private dimen() {}
    }

    public static final class drawable {
        public static final int cursor_drawable = 2131230849;
        public static final int done = 2131230855;
        public static final int ic_menu_delete = 2131230871;
        public static final int ic_menu_gallery = 2131230872;
        public static final int reset = 2131230952;
        public static final int save_v = 2131230953;
        public static final int settings = 2131230954;
        public static final int share = 2131230955;
        public static final int smile = 2131230956;
        public static final int switch_icon = 2131230957;

        private drawable() {}
    }

    public static final class id {
        public static final int action_about = 2131296308;
        public static final int action_licenseagreement = 2131296320;
        public static final int action_params = 2131296326;
        public static final int action_privacypolicy = 2131296327;
        public static final int action_save = 2131296328;
        public static final int action_share = 2131296329;
        public static final int action_support = 2131296330;
        public static final int action_undo_redo = 2131296332;
        public static final int adsplace = 2131296336;
        public static final int author = 2131296350;
        public static final int caption = 2131296375;
        public static final int container = 2131296398;
        public static final int cv = 2131296411;
        public static final int delete = 2131296417;
        public static final int email = 2131296450;
        public static final int fab = 2131296461;
        public static final int format = 2131296476;
        public static final int formatGroup = 2131296477;
        public static final int free_license = 2131296479;
        public static final int galleryRadioButton = 2131296482;
        public static final int gallery_location = 2131296483;
        public static final int image = 2131296507;
        public static final int imageView1 = 2131296508;
        public static final int info = 2131296512;
        public static final int info_all = 2131296513;
        public static final int jpeg = 2131296519;
        public static final int jpeg_folder = 2131296520;
        public static final int jpegli = 2131296521;
        public static final int main_collapsing = 2131296535;
        public static final int noisereduction = 2131296609;
        public static final int ok = 2131296617;
        public static final int opt_out_pro = 2131296637;
        public static final int other_location_text = 2131296638;
        public static final int outOfGalleryRadioButton = 2131296639;
        public static final int password = 2131296649;
        public static final int photo_view = 2131296655;
        public static final int preserveexif = 2131296660;
        public static final int progressBar = 2131296662;
        public static final int quality = 2131296665;
        public static final int quality_seek = 2131296666;
        public static final int quality_text = 2131296667;
        public static final int resetButton = 2131296672;
        public static final int rv = 2131296681;
        public static final int save = 2131296682;
        public static final int save_jpg = 2131296683;
        public static final int save_pdf = 2131296686;
        public static final int save_pdf_enc = 2131296687;
        public static final int save_zip = 2131296688;
        public static final int share_jpg = 2131296710;
        public static final int share_pdf = 2131296711;
        public static final int share_pdf_enc = 2131296712;
        public static final int share_zip = 2131296713;
        public static final int size = 2131296721;
        public static final int sizes = 2131296722;
        public static final int tb = 2131296771;
        public static final int textInputLayout = 2131296775;
        public static final int textView1 = 2131296780;
        public static final int toolbar = 2131296795;
        public static final int version = 2131296816;
        public static final int view = 2131296819;
        public static final int webp = 2131296829;

        private id() {}
    }

    public static final class layout {
        public static final int about = 2131492892;
        public static final int activity_file = 2131492893;
        public static final int activity_main = 2131492894;
        public static final int content_main = 2131492895;
        public static final int encrypt_pdf = 2131492912;
        public static final int file_card = 2131492913;
        public static final int jpeg_folder = 2131492916;
        public static final int params = 2131492976;

        private layout() {}
    }

    public static final class menu {
        public static final int menu_file = 2131623936;
        public static final int menu_main = 2131623937;
        public static final int menu_save = 2131623938;
        public static final int menu_share = 2131623939;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;

        private mipmap() {}
    }

    public static final class string {
        public static final int about = 2131820571;
        public static final int action_params = 2131820572;
        public static final int action_save = 2131820573;
        public static final int action_settings = 2131820574;
        public static final int action_share = 2131820575;
        public static final int action_undo_redo = 2131820576;
        public static final int picker_gallery = 2131820577;
        public static final int app_name = 2131820578;
        public static final int picker_files = 2131820579;
        public static final int askmoresoft = 2131820580;
        public static final int compressed = 2131820597;
        public static final int error_cant_read = 2131820599;
        public static final int error_save = 2131820601;
        public static final int file_picker_tip = 2131820605;
        public static final int files_loaded = 2131820606;
        public static final int gallery_location_label = 2131820607;
        public static final int image_size = 2131820610;
        public static final int install = 2131820611;
        public static final int install_wallet_from_iab = 2131820612;
        public static final int jpeg_folder = 2131820614;
        public static final int jpegli = 2131820615;
        public static final int later = 2131820616;
        public static final int licenseagreement = 2131820617;
        public static final int max_size = 2131820657;
        public static final int no_access_to_jpeg = 2131820726;
        public static final int no_permission = 2131820727;
        public static final int norate = 2131820728;
        public static final int not_limitted = 2131820729;
        public static final int notfree = 2131820730;
        public static final int notfree_iap = 2131820731;
        public static final int notinfree = 2131820732;
        public static final int notinfree_ns = 2131820733;
        public static final int opt_out_pro = 2131820734;
        public static final int optimizaition = 2131820735;
        public static final int original = 2131820736;
        public static final int other_location = 2131820737;
        public static final int output_format = 2131820738;
        public static final int pdf_folder = 2131820744;
        public static final int pdf_saved_as = 2131820745;
        public static final int pdfencryption = 2131820746;
        public static final int pdfencryptiontitle = 2131820747;
        public static final int permission_storage = 2131820748;
        public static final int preserveexif = 2131820749;
        public static final int press_to_load = 2131820750;
        public static final int privacypolicy = 2131820751;
        public static final int processing = 2131820752;
        public static final int purchase_feature = 2131820753;
        public static final int qfactor = 2131820754;
        public static final int quality_factor = 2131820755;
        public static final int ratedlgtitle = 2131820756;
        public static final int ratemsg = 2131820757;
        public static final int save_jpg = 2131820758;
        public static final int save_password = 2131820759;
        public static final int save_pdf = 2131820760;
        public static final int save_pdf_enc = 2131820761;
        public static final int save_zip = 2131820762;
        public static final int saved_as = 2131820763;
        public static final int saved_as_multi = 2131820764;
        public static final int selectpicture = 2131820769;
        public static final int share_jpg = 2131820770;
        public static final int share_pdf = 2131820771;
        public static final int share_pdf_enc = 2131820772;
        public static final int share_zip = 2131820773;
        public static final int sizes = 2131820776;
        public static final int skip = 2131820777;
        public static final int support = 2131820779;
        public static final int view = 2131820780;
        public static final int wallet_install = 2131820781;
        public static final int wallet_missing = 2131820782;
        public static final int zip_saved_as = 2131820783;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme = 2131886091;
        public static final int AppTheme_AppBarOverlay = 2131886092;
        public static final int AppTheme_PopupOverlay = 2131886093;
        public static final int Base_Theme_AppTheme = 2131886171;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2132017156;
        public static final int tmpfilepaths = 2132017157;

        private xml() {}
    }
}
