package tech.dorbevex.retailer;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131099767;
        public static int splash_background = 2131100252;

        private color() {}
    }

    public static final class drawable {
        public static int sb_logo_emblem = 2131230974;
        public static int sb_logo_full = 2131230975;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int action_back = 2131755436;
        public static int add_money = 2131755035;
        public static int add_money_funds_btn = 2131755437;
        public static int add_money_shortfall_banner = 2131755036;
        public static int add_money_shortfall_cta = 2131755037;
        public static int all_services_title = 2131755038;
        public static int amount_rupees_label = 2131755438;
        public static int app_name = 2131755040;
        public static int cancel = 2131755439;
        public static int cancel_topup = 2131755440;
        public static int cashfree_amount_hint = 2131755053;
        public static int cashfree_cancel = 2131755054;
        public static int cashfree_check_status = 2131755055;
        public static int cashfree_proceed = 2131755056;
        public static int cashfree_released_banner = 2131755057;
        public static int cashfree_title = 2131755058;
        public static int cashfree_unconfirmed_banner = 2131755059;
        public static int check_payment_status = 2131755441;
        public static int coming_soon_badge = 2131755108;
        public static int common_cancel = 2131755442;
        public static int confirm_new_password = 2131755443;
        public static int confirm_password = 2131755130;
        public static int copy = 2131755444;
        public static int copy_reference = 2131755131;
        public static int coupon_confirm_consent = 2131755132;
        public static int coupon_confirm_debit_btn = 2131755445;
        public static int coupon_confirm_pay = 2131755133;
        public static int coupon_confirm_title = 2131755134;
        public static int coupon_open_vle = 2131755135;
        public static int coupon_proceed_confirm = 2131755136;
        public static int coupon_title = 2131755137;
        public static int coupon_unavailable_banner = 2131755138;
        public static int coupon_vle_required_body = 2131755139;
        public static int coupon_vle_required_title = 2131755140;
        public static int creating_topup = 2131755446;
        public static int current_password = 2131755141;
        public static int dashboard_greeting = 2131755142;
        public static int drawer_menu = 2131755146;
        public static int force_pwd_subtitle = 2131755159;
        public static int force_pwd_title = 2131755160;
        public static int last_synced_offline = 2131755173;
        public static int login_button = 2131755174;
        public static int login_identifier_label = 2131755175;
        public static int login_password_label = 2131755176;
        public static int login_title = 2131755177;
        public static int login_whatsapp_otp = 2131755178;
        public static int logout = 2131755179;
        public static int nav_home = 2131755318;
        public static int nav_orders = 2131755319;
        public static int nav_profile = 2131755320;
        public static int nav_reports = 2131755321;
        public static int new_password = 2131755323;
        public static int new_password_hint = 2131755447;
        public static int notifications_title = 2131755326;
        public static int order_detail_title = 2131755327;
        public static int order_refresh_status = 2131755328;
        public static int order_reused_response = 2131755448;
        public static int order_status_failed_banner = 2131755329;
        public static int order_status_failed_refunded_banner = 2131755330;
        public static int order_status_pending_banner = 2131755331;
        public static int order_status_reconciliation_banner = 2131755332;
        public static int order_status_success_banner = 2131755333;
        public static int orders_history_action = 2131755334;
        public static int otp_clipboard_hint = 2131755335;
        public static int otp_code_label = 2131755336;
        public static int otp_consent = 2131755337;
        public static int otp_mobile_label = 2131755338;
        public static int otp_paste_code = 2131755339;
        public static int otp_resend_in = 2131755340;
        public static int otp_resend_now = 2131755341;
        public static int otp_send = 2131755342;
        public static int otp_title = 2131755343;
        public static int otp_verify = 2131755344;
        public static int otp_verify_continue = 2131755345;
        public static int otp_verify_screen_title = 2131755346;
        public static int pay_with_cashfree = 2131755449;
        public static int processing_financial_msg = 2131755355;
        public static int profile_action = 2131755356;
        public static int profile_title = 2131755357;
        public static int quick_services = 2131755358;
        public static int quick_unlock_consent_body = 2131755359;
        public static int quick_unlock_consent_title = 2131755360;
        public static int quick_unlock_cta = 2131755361;
        public static int quick_unlock_enable_cta = 2131755362;
        public static int quick_unlock_prompt_title = 2131755450;
        public static int quick_unlock_skip_cta = 2131755363;
        public static int quick_unlock_subtitle = 2131755364;
        public static int quick_unlock_title = 2131755365;
        public static int quick_unlock_use_password = 2131755366;
        public static int recent_transactions = 2131755369;
        public static int recharge_amount = 2131755370;
        public static int recharge_confirm_consent = 2131755371;
        public static int recharge_confirm_dialog_title = 2131755372;
        public static int recharge_confirm_pay = 2131755373;
        public static int recharge_dth_title = 2131755374;
        public static int recharge_edit_details = 2131755375;
        public static int recharge_get_quote = 2131755376;
        public static int recharge_insufficient_hint = 2131755377;
        public static int recharge_mobile_title = 2131755378;
        public static int recharge_number_dth = 2131755379;
        public static int recharge_number_mobile = 2131755380;
        public static int recharge_proceed_confirm = 2131755381;
        public static int recharge_quote_title = 2131755382;
        public static int recharge_select_operator = 2131755383;
        public static int recharge_submit_note = 2131755384;
        public static int recharge_submitting = 2131755385;
        public static int recharge_unavailable_banner = 2131755386;
        public static int reference_copied = 2131755387;
        public static int resume_payment_session = 2131755451;
        public static int save_password = 2131755388;
        public static int service_coupons = 2131755394;
        public static int service_dth_recharge = 2131755395;
        public static int service_mobile_recharge = 2131755396;
        public static int service_vle = 2131755397;
        public static int settings_title = 2131755398;
        public static int sign_in_again = 2131755399;
        public static int state_empty = 2131755400;
        public static int state_loading = 2131755401;
        public static int state_offline = 2131755403;
        public static int state_retry = 2131755405;
        public static int state_session_expired_body = 2131755406;
        public static int state_session_expired_title = 2131755407;
        public static int tagline = 2131755414;
        public static int title_cashfree_topup = 2131755452;
        public static int verifying_payment_msg = 2131755418;
        public static int view_ledger = 2131755419;
        public static int vle_blocking_title = 2131755420;
        public static int vle_check_approval = 2131755421;
        public static int vle_check_availability = 2131755422;
        public static int vle_confirm_consent = 2131755423;
        public static int vle_confirm_submit = 2131755424;
        public static int vle_confirm_title = 2131755425;
        public static int vle_kyc_aadhaar_number = 2131755453;
        public static int vle_kyc_full_name = 2131755454;
        public static int vle_kyc_location = 2131755455;
        public static int vle_kyc_pan_number = 2131755456;
        public static int vle_kyc_pin_code = 2131755457;
        public static int vle_kyc_shop_name = 2131755458;
        public static int vle_linked_title = 2131755426;
        public static int vle_review_confirm = 2131755427;
        public static int vle_step_1_title = 2131755428;
        public static int vle_step_2_title = 2131755429;
        public static int vle_step_3_title = 2131755430;
        public static int vle_title = 2131755431;
        public static int vle_unavailable_banner = 2131755432;
        public static int vle_view_order = 2131755433;
        public static int wallet_balance_label = 2131755434;
        public static int wallet_ready_return = 2131755435;

        private string() {}
    }

    public static final class style {
        public static int Theme_DorbeVex = 2131821143;
        public static int Theme_DorbeVex_Starting = 2131821144;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 2131951616;
        public static int network_security_config = 2131951617;

        private xml() {}
    }
}
