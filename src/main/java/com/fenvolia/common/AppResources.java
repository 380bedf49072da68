/*
 * Collects resource ids into nested holder classes, one per kind, which callers read as plain
 * static final ints. For example, LastVideoUpdate passes string.config_system_logs to
 * ActivityLogTabs.addLog. No holder has instances or methods. Some names appear twice:
 * string.config_system_logs and StringIds.config_system_logs, and id.config_help and
 * Ids.config_help. Only StringIds has a static initialiser.
 */
package com.fenvolia.common;

/**
 * Resource ids the library reads. StringIds: integer ids for string resources, one per name.
 * Names are sorted alphabetically and the values rise in the same order; res/values/public.xml
 * makes aapt give each string its id here. The other classes point at the generated R.
 */
public final class AppResources {
    /**
     * Lowercase holders mirror R's own nested class names. string offers three of the names that
     * StringIds also lists, but reads them from R rather than writing out numbers.
     */
    public static final class string {
        /**
         * Also listed in StringIds, there as the literal 2131689555.
         */
        public static final int config_FieldsToGet = R.string.config_FieldsToGet;
        /**
         * Passed by LastVideoUpdate to ActivityLogTabs.addLog. StringIds.config_system_logs holds
         * the literal 2131689584 under the same name.
         */
        public static final int config_system_logs = R.string.config_system_logs;
        /**
         * StringIds lists the same name as the literal 2131689586.
         */
        public static final int config_tasker_plugin_type_id = R.string.config_tasker_plugin_type_id;
    }

    /**
     * Ids of the two array resources, taken from R.array. This holder only passes the ids on and
     * checks nothing about the arrays themselves.
     */
    public static final class array {
        public static final int config_unchangedenabledisable_entries = R.array.config_unchangedenabledisable_entries;
        public static final int config_unchangedenabledisable_values = R.array.config_unchangedenabledisable_values;
    }

    /**
     * View ids from R.id. config_help is reachable both here and through Ids.
     */
    public static final class id {
        public static final int config_accept = R.id.config_accept;
        public static final int config_cancel = R.id.config_cancel;
        public static final int config_help = R.id.config_help;
    }

    public static final class Ids {
        /**
         * Reads the same R.id.config_help as id.config_help, so the two never differ.
         */
        public static final int config_help = R.id.config_help;
    }

    /**
     * menu and Menus hold different resources: menu_info_tasker here, and menu_info in Menus.
     */
    public static final class menu {
        public static final int menu_info_tasker = R.menu.menu_info_tasker;
    }

    public static final class Menus {
        public static final int menu_info = R.menu.menu_info;
    }

    /**
     * Drawable ids from R.drawable. FileUtil.loadBitmapResource can decode any of them into a
     * Bitmap, given a Context.
     */
    public static final class Drawables {
        public static final int browse_files_apps = R.drawable.browse_files_apps;
        public static final int browse_files_file = R.drawable.browse_files_file;
        public static final int browse_files_icon_pack = R.drawable.browse_files_icon_pack;
        public static final int browse_files_ipack = R.drawable.browse_files_ipack;
        public static final int browse_files_url = R.drawable.browse_files_url;
        public static final int edit = R.drawable.edit;
        public static final int ic_content_copy = R.drawable.ic_content_copy;
        public static final int ic_launcher = R.drawable.ic_launcher;
    }

    /**
     * Despite the holder's name, both fields come from R.xml, so they name XML resources, not
     * R.layout entries.
     */
    public static final class LayoutIds {
        public static final int config_background_service = R.xml.config_background_service;
        public static final int config_command = R.xml.config_command;
    }

    /**
     * Five fields here are blank finals that the static block at the end fills. Reading any one of
     * them initialises StringIds and runs that block.
     */
    public final static class StringIds {
        /**
         * Values set at the declaration are constant expressions, so javac copies them into every
         * class that reads them. Changing one therefore means recompiling those readers too.
         */
        public static final int abc_action_bar_home_description = 2131689472;
        /**
         * The abc_ run from 2131689472 to 2131689500 has no gap: twenty-nine names take
         * twenty-nine consecutive values.
         */
        public static final int abc_action_bar_up_description = 2131689473;
        public static final int abc_action_menu_overflow_description = 2131689474;
        public static final int abc_action_mode_done = 2131689475;
        public static final int abc_activity_chooser_view_see_all = 2131689476;
        /**
         * abc_activity_chooser_view_see_all comes before this name because '_' (95) sorts before
         * 'c' (99) by character code.
         */
        public static final int abc_activitychooserview_choose_application = 2131689477;
        public static final int abc_capital_off = 2131689478;
        public static final int abc_capital_on = 2131689479;
        public static final int abc_font_family_body_1_material = 2131689480;
        public static final int abc_font_family_body_2_material = 2131689481;
        public static final int abc_font_family_button_material = 2131689482;
        public static final int abc_font_family_caption_material = 2131689483;
        public static final int abc_font_family_display_1_material = 2131689484;
        public static final int abc_font_family_display_2_material = 2131689485;
        public static final int abc_font_family_display_3_material = 2131689486;
        public static final int abc_font_family_display_4_material = 2131689487;
        public static final int abc_font_family_headline_material = 2131689488;
        public static final int abc_font_family_menu_material = 2131689489;
        public static final int abc_font_family_subhead_material = 2131689490;
        public static final int abc_font_family_title_material = 2131689491;
        public static final int abc_search_hint = 2131689492;
        public static final int abc_searchview_description_clear = 2131689493;
        public static final int abc_searchview_description_query = 2131689494;
        public static final int abc_searchview_description_search = 2131689495;
        public static final int abc_searchview_description_submit = 2131689496;
        public static final int abc_searchview_description_voice = 2131689497;
        public static final int abc_shareactionprovider_share_with = 2131689498;
        public static final int abc_shareactionprovider_share_with_application = 2131689499;
        public static final int abc_toolbar_collapse_description = 2131689500;
        /**
         * accept, 2131689501, follows the last abc_ value directly. Names without a prefix mix
         * alphabetically with prefixed ones.
         */
        public static final int accept = 2131689501;
        public static final int achievement_buggy = 2131689502;
        public static final int achievement_logs = 2131689503;
        public static final int achievement_share_your_wealth = 2131689504;
        public static final int achievement_vibrate = 2131689505;
        public static final int achievement_wise_guy = 2131689506;
        public static final int action_error_notifications = 2131689507;
        public static final int action_error_notifications_explained = 2131689508;
        public static final int action_settings = 2131689509;
        public static final int ad_unit_full_screen = 2131689510;
        public static final int ad_unit_screens = 2131689511;
        public static final int add = 2131689512;
        public static final int add_or_replace = 2131689513;
        public static final int advanced = 2131689514;
        /**
         * This field is blank here and assigned in the static block below. Unlike its neighbours,
         * it is not a compile-time constant: it is read at run time and cannot be a switch case
         * label or an annotation value.
         */
        public static final int app_name;
        /**
         * Apart from app_name's 2131689517, the step up from advanced leaves 2131689515 and
         * 2131689516 with no name in this class.
         */
        public static final int appbar_scrolling_view_behavior = 2131689518;
        public static final int autoapps_joiner = 2131689519;
        public static final int autoid = 2131689520;
        public static final int background_service_description = 2131689521;
        public static final int background_service_name = 2131689522;
        public static final int bluetooth_device = 2131689523;
        public static final int boolean_toggle_description = 2131689524;
        public static final int bottom_sheet_behavior = 2131689525;
        public static final int can_only_run_on_android_version_value = 2131689526;
        public static final int cant_purchase_with_bad_apps = 2131689527;
        public static final int category = 2131689528;
        public static final int change_log_explained = 2131689529;
        public static final int character_counter_pattern = 2131689530;
        public static final int close = 2131689531;
        /**
         * The common_ run, from 2131689532 to 2131689548, has no gap.
         */
        public static final int common_google_play_services_enable_button = 2131689532;
        public static final int common_google_play_services_enable_text = 2131689533;
        public static final int common_google_play_services_enable_title = 2131689534;
        public static final int common_google_play_services_install_button = 2131689535;
        public static final int common_google_play_services_install_text = 2131689536;
        public static final int common_google_play_services_install_title = 2131689537;
        public static final int common_google_play_services_notification_ticker = 2131689538;
        public static final int common_google_play_services_unknown_issue = 2131689539;
        public static final int common_google_play_services_unsupported_text = 2131689540;
        public static final int common_google_play_services_update_button = 2131689541;
        public static final int common_google_play_services_update_text = 2131689542;
        public static final int common_google_play_services_update_title = 2131689543;
        public static final int common_google_play_services_updating_text = 2131689544;
        public static final int common_google_play_services_wear_update_text = 2131689545;
        public static final int common_open_on_phone = 2131689546;
        public static final int common_signin_button_text = 2131689547;
        public static final int common_signin_button_text_long = 2131689548;
        /**
         * The ids are not contiguous: 2131689548 is followed by 2131689551. Never derive an id by
         * adding an offset to a neighbour.
         */
        public static final int config_Command = 2131689551;
        /**
         * All capitalised config_ names, from config_Command to config_VariableNames, sort before
         * the lowercase config_continuous.
         */
        public static final int config_CommandCaseInsensitive = 2131689552;
        public static final int config_CommandExact = 2131689553;
        public static final int config_CommandRegex = 2131689554;
        public static final int config_FieldsToGet = 2131689555;
        public static final int config_InputFields = 2131689556;
        public static final int config_LedColor = 2131689557;
        public static final int config_LedOff = 2131689558;
        public static final int config_LedOn = 2131689559;
        /**
         * 2131689560 is skipped: config_LedOn is 2131689559 and this field is 2131689561.
         */
        public static final int config_NotificationIcon = 2131689561;
        public static final int config_NotificationText = 2131689562;
        public static final int config_NotificationTitle = 2131689563;
        /**
         * 2131689564 is skipped between config_NotificationTitle and this field.
         */
        public static final int config_PersistentNotification = 2131689565;
        /**
         * The widest gap in the config_ run: 2131689566 to 2131689570 have no name in this class.
         */
        public static final int config_UseWakelock = 2131689571;
        public static final int config_Var_Prefix = 2131689572;
        /**
         * config_Var_Prefix sorts before this name because '_' (95) comes before 'i' (105).
         */
        public static final int config_VariableArray = 2131689573;
        public static final int config_VariableNames = 2131689574;
        /**
         * Lowercase, so it follows every capitalised config_ name. Two values, 2131689575 and
         * 2131689576, are skipped before it.
         */
        public static final int config_continuous = 2131689577;
        public static final int config_cookie_policy = 2131689578;
        public static final int config_dont_show_location_notification = 2131689579;
        public static final int config_get_accessibility_not_enabled = 2131689580;
        public static final int config_google_analytics_enable = 2131689581;
        public static final int config_logs = 2131689582;
        public static final int config_notify_action_errors = 2131689583;
        /**
         * Same name as string.config_system_logs, which reads R instead of this literal.
         */
        public static final int config_system_logs = 2131689584;
        public static final int config_tasker_plugin_instance_id = 2131689585;
        public static final int config_tasker_plugin_type_id = 2131689586;
        public static final int config_toasts = 2131689587;
        /**
         * Assigned in the static block, so it is not a compile-time constant and cannot be a
         * switch case label.
         */
        public static final int couldnt_give_permissions;
        /**
         * From config_toasts through couldnt_give_permissions to this field, the values run
         * 2131689587, 2131689588 and 2131689589 with no gap.
         */
        public static final int date_and_time = 2131689589;
        public static final int default_dialog_title = 2131689590;
        public static final int delete = 2131689591;
        public static final int direct_url = 2131689592;
        public static final int do_you_want_help_bluetooth_device = 2131689593;
        public static final int do_you_want_help_icon_pack = 2131689594;
        public static final int do_you_want_help_language = 2131689595;
        public static final int do_you_want_help_notification_channel = 2131689596;
        public static final int do_you_want_help_picking_sound = 2131689597;
        public static final int do_you_want_to_pick_date_and_time = 2131689598;
        public static final int doing_action = 2131689599;
        public static final int dont_show_again = 2131689600;
        public static final int edit = 2131689601;
        public static final int empty = 2131689602;
        public static final int error = 2131689603;
        public static final int error_getting_purchase_info = 2131689604;
        public static final int error_uploading_waiting = 2131689605;
        public static final int explain_trial = 2131689606;
        public static final int false_string = 2131689607;
        public static final int feature_request_website = 2131689608;
        public static final int feature_suggestions = 2131689609;
        public static final int feature_suggestions_explained = 2131689610;
        public static final int fields_to_get = 2131689611;
        public static final int fields_to_get_summary = 2131689612;
        /**
         * Each filter option is followed by its _description id, because a name sorts before any
         * longer name that starts with it.
         */
        public static final int filter_CaseInsensitive = 2131689613;
        public static final int filter_CaseInsensitive_description = 2131689614;
        public static final int filter_Exact = 2131689615;
        public static final int filter_Exact_description = 2131689616;
        public static final int filter_Invert = 2131689617;
        public static final int filter_Invert_description = 2131689618;
        public static final int filter_MatchesAll = 2131689619;
        public static final int filter_MatchesAll_description = 2131689620;
        /**
         * filter_regex is lowercase, so it sorts after all the capitalised filter_ names.
         */
        public static final int filter_regex = 2131689621;
        public static final int filter_regex_description = 2131689622;
        public static final int getting_purchases = 2131689623;
        public static final int got_it = 2131689624;
        public static final int hello = 2131689625;
        public static final int help_tutorials = 2131689626;
        public static final int help_tutorials_description = 2131689627;
        public static final int how_to_use = 2131689628;
        public static final int icon_pack = 2131689629;
        public static final int if_want_unlock_other_device_click_item = 2131689630;
        public static final int initiating_purchase = 2131689631;
        public static final int input_fields = 2131689632;
        public static final int instructions_default_var = 2131689633;
        public static final int instructions_global_var = 2131689634;
        public static final int is_lite_class = 2131689635;
        public static final int joaomgcdsupportsignedinaccount = 2131689636;
        public static final int language = 2131689637;
        public static final int launch_activity_class = 2131689638;
        public static final int leaderboard_score = 2131689639;
        public static final int list_mode = 2131689640;
        /**
         * Assigned in the static block, so it is not a compile-time constant and cannot be a
         * switch case label.
         */
        public static final int need_to_give_permission_access_account;
        public static final int no = 2131689642;
        public static final int no_permission_to_make_phone_call = 2131689643;
        public static final int not_installed_from_google_play = 2131689644;
        public static final int notification_channel = 2131689645;
        public static final int other_package = 2131689646;
        public static final int other_package_public_key = 2131689647;
        public static final int password_toggle_content_description = 2131689648;
        public static final int path_password_eye = 2131689649;
        public static final int path_password_eye_mask_strike_through = 2131689650;
        public static final int path_password_eye_mask_visible = 2131689651;
        public static final int path_password_strike_through = 2131689652;
        /**
         * Assigned in the static block, so it is not a compile-time constant and cannot be a
         * switch case label.
         */
        public static final int permissions_granted;
        public static final int please_wait = 2131689654;
        public static final int public_key = 2131689655;
        public static final int purchase_successful = 2131689656;
        /**
         * 2131689657 has no name here: purchase_successful is 2131689656.
         */
        public static final int rename = 2131689658;
        public static final int replace = 2131689659;
        /**
         * s1 to s7 take seven consecutive values, 2131689660 to 2131689666.
         */
        public static final int s1 = 2131689660;
        public static final int s2 = 2131689661;
        public static final int s3 = 2131689662;
        public static final int s4 = 2131689663;
        public static final int s5 = 2131689664;
        public static final int s6 = 2131689665;
        public static final int s7 = 2131689666;
        public static final int search_menu_title = 2131689667;
        /**
         * setings_ and settings_ are distinct prefixes. setings_ sorts first because 'i' comes
         * before 't'.
         */
        public static final int setings_Foreground = 2131689668;
        public static final int setings_example_projects_tutorials = 2131689669;
        public static final int setings_get_full = 2131689670;
        public static final int setings_open_faq = 2131689671;
        public static final int setings_open_getting_started = 2131689672;
        public static final int setings_open_google_plus_community = 2131689673;
        public static final int setings_open_tasker = 2131689674;
        public static final int setings_start_trial = 2131689675;
        public static final int settings_category_support = 2131689676;
        public static final int settings_category_unlock = 2131689677;
        /**
         * 2131689678 is skipped after settings_category_unlock.
         */
        public static final int settings_show_ads = 2131689679;
        public static final int settings_start_trial = 2131689680;
        public static final int settings_support_1 = 2131689681;
        public static final int settings_support_2 = 2131689682;
        public static final int settings_support_3 = 2131689683;
        public static final int sound = 2131689684;
        public static final int sshkey = 2131689685;
        public static final int sshkey_description = 2131689686;
        public static final int status_bar_notification_info_overflow = 2131689687;
        public static final int success = 2131689688;
        public static final int support_url = 2131689689;
        /**
         * Another gap: support_url is 2131689689 and this jumps to 2131689700.
         */
        public static final int title_activity_activity_log_tabs = 2131689700;
        public static final int true_string = 2131689701;
        public static final int unchanged = 2131689702;
        public static final int updated_exclamation = 2131689703;
        public static final int v7_preference_off = 2131689704;
        public static final int v7_preference_on = 2131689705;
        /**
         * Assigned in the static block, so it is not a compile-time constant and cannot be a
         * switch case label.
         */
        public static final int value_unauthorized;
        public static final int variablearray = 2131689707;
        public static final int variablearray_description = 2131689708;
        public static final int variablenames = 2131689709;
        public static final int variablenames_description = 2131689710;
        public static final int whatsnew = 2131689711;
        public static final int x_has_been_updated = 2131689712;
        /**
         * yes, at 2131689713, is the highest value in this class.
         */
        public static final int yes = 2131689713;

        static {
            // These five values continue their neighbours' ascending sequence. For example,
            // app_name 2131689517 sits between advanced 2131689514 and
            // appbar_scrolling_view_behavior 2131689518. Each value must stay distinct from every
            // other id here.
            app_name = 2131689517;
            // Fits between config_toasts 2131689587 and date_and_time 2131689589.
            couldnt_give_permissions = 2131689588;
            // Fits between list_mode 2131689640 and no 2131689642.
            need_to_give_permission_access_account = 2131689641;
            // Fits between path_password_strike_through 2131689652 and please_wait 2131689654.
            permissions_granted = 2131689653;
            // Fits between v7_preference_on 2131689705 and variablearray 2131689707. This keeps
            // everything from 2131689700 up to yes at 2131689713 without a gap.
            value_unauthorized = 2131689706;
        }
    }
}
