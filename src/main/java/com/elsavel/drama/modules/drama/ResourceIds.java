/*
 * Holds Android resource identifiers as plain int fields, grouped into nested classes named after
 * resource types, so code can refer to layouts, views, colors and other resources by name.
 * DramaDetailActivity2 uses layout.drama_activity_detail as its content view, id.fl_container as
 * its fragment container and color.default_window_bg as the draw ad background. The styleable
 * class pairs two attribute id arrays with index constants into them. Every field is static but
 * not final, so its value is read at run time rather than copied into callers at compile time, and
 * none of them can serve as a switch case label.
 */
package com.elsavel.drama.modules.drama;

public final class ResourceIds {
    /**
     * The private constructor means the class is only a namespace and is never instantiated, and
     * each nested class repeats this.
     */
    private ResourceIds(){}
    //资源文件id管理
    public static final class array {
        private array(){}
        public static int drama_ad_mode_array = 2130903040;
        public static int drama_click_event_planets_array = 2130903041;
        public static int drama_user_action_event_planets_array = 2130903042;
        public static int middle_ad_line_selector_array = 2130903044;
        public static int story_endpage_card_style_array = 2130903045;
        public static int story_page_turn_mode_array = 2130903046;
    }
    /**
     * Each attribute has a twin suffixed 1 whose id is one higher, for example leftIcon 2130969273
     * and leftIcon1 2130969274. The plain ids make up styleable.ItemButton and the suffixed ones
     * make up styleable.ItemButtonTest, so adding an attribute also means updating the matching
     * array and its index constants.
     */
    public static final class attr {
        private attr(){}
        public static int isShowRightIcon = 2130969070;
        public static int isShowRightIcon1 = 2130969071;
        public static int isShowRightSwitch = 2130969072;
        public static int isShowRightSwitch1 = 2130969073;
        public static int isShowRightText = 2130969074;
        public static int isShowRightText1 = 2130969075;
        public static int isShowTopLine = 2130969076;
        public static int isShowTopLine1 = 2130969077;
        public static int isShowUnderLine = 2130969078;
        public static int isShowUnderLine1 = 2130969079;
        public static int leftIcon = 2130969273;
        public static int leftIcon1 = 2130969274;
        public static int leftText = 2130969275;
        public static int leftText1 = 2130969276;
        public static int leftTextColor = 2130969277;
        public static int leftTextColor1 = 2130969278;
        public static int leftTextSize = 2130969279;
        public static int leftTextSize1 = 2130969280;
        public static int rightIcon = 2130969420;
        public static int rightIcon1 = 2130969421;
        public static int rightText = 2130969422;
        public static int rightText1 = 2130969423;
        public static int rightTextColor = 2130969424;
        public static int rightTextColor1 = 2130969425;
        public static int rightTextSize = 2130969426;
        public static int rightTextSize1 = 2130969427;
    }


    /**
     * default_window_bg is the background DramaDrawAdView gives its container.
     */
    public static final class color {
        private color(){}
        public static int bg = 2131099689;
        public static int black = 2131099690;
        public static int colorAccent = 2131099705;
        public static int colorPrimary = 2131099707;
        public static int colorPrimaryDark = 2131099708;
        public static int common_half_alpha = 2131099712;
        public static int common_white = 2131099713;
        public static int default_window_bg = 2131099718;
        public static int default_window_bg_test = 2131099719;
        public static int purple_200 = 2131099905;
        public static int purple_500 = 2131099906;
        public static int purple_700 = 2131099907;
        public static int teal_200 = 2131099921;
        public static int teal_700 = 2131099922;
        public static int white = 2131100013;
    }


    public static final class dimen {
        private dimen(){}
        public static int rippleRadius = 2131165815;
        public static int rippleStrokeWidth = 2131165816;
        public static int swipe_card_offset = 2131165821;
    }


    public static final class drawable {
        private drawable(){}
        public static int all_selected = 2131230809;
        public static int all_unselected = 2131230810;
        public static int back = 2131230917;
        public static int ic_launcher = 2131231366;
        public static int ic_lock_ad = 2131231368;
        public static int ic_lock_arrow = 2131231369;
        public static int lcs_live = 2131231641;
        public static int lcs_setting = 2131231642;
        public static int live_selected = 2131231648;
        public static int live_unselected = 2131231649;
        public static int luckycat_selected = 2131231653;
        public static int luckycat_unselected = 2131231654;
        public static int novel_selected = 2131231675;
        public static int novel_unselected = 2131231676;
        public static int right_arrow = 2131231684;
        public static int selector_view_item_bg_test = 2131231689;
        public static int shape_unlock_dialog_bg = 2131231691;
        public static int shape_unlock_dialog_btn = 2131231692;
        public static int video_selected = 2131231926;
        public static int video_unselected = 2131231927;
    }


    /**
     * fl_container is the view whose content DramaDetailActivity2.init replaces with the widget
     * fragment, so it must exist in layout.drama_activity_detail.
     */
    public static final class id {
        private id(){}
        public static int draw_drama_frame = 2131362364;
        public static int fl_container = 2131362461;
    }


    /**
     * drama_activity_detail is the content view DramaDetailActivity2 sets in onCreate.
     */
    public static final class layout {
        private layout(){}
        public static int drama_activity_detail = 2131558556;
        public static int drama_home_frag_wrapper = 2131558557;
        public static int draw_drama_activity = 2131558558;
        public static int frag_main_drama = 2131558569;
    }


    /**
     * Ids of string resources; the text itself lives in the resources, not in these fields.
     */
    public static final class string {
        private string(){}
        public static int app_name = 2131820572;
        public static int book_default_end_rec_size = 2131820579;
        public static int book_default_id = 2131820580;
        public static int book_default_interval = 2131820581;
        public static int book_default_line_interval = 2131820582;
        public static int book_default_line_start = 2131820583;
        public static int book_id = 2131820584;
        public static int custom_report_page = 2131820596;
        public static int default_text_size = 2131820597;
        public static int default_text_size_number = 2131820598;
        public static int drama_ad_default = 2131820778;
        public static int drama_ad_mode = 2131820779;
        public static int drama_auto_play = 2131820780;
        public static int drama_bottom_info_offset = 2131820781;
        public static int drama_business_config = 2131820782;
        public static int drama_card_config_tips = 2131820783;
        public static int drama_card_enter = 2131820784;
        public static int drama_click_event = 2131820785;
        public static int drama_close = 2131820786;
        public static int drama_common_mode = 2131820787;
        public static int drama_default_business_config = 2131820788;
        public static int drama_default_duration = 2131820789;
        public static int drama_default_free_set = 2131820790;
        public static int drama_default_id = 2131820791;
        public static int drama_default_index = 2131820792;
        public static int drama_default_lock_set = 2131820793;
        public static int drama_default_mute = 2131820794;
        public static int drama_default_offset = 2131820795;
        public static int drama_detail_enter = 2131820796;
        public static int drama_dp = 2131820797;
        public static int drama_enable_continues_unlock = 2131820798;
        public static int drama_free_set = 2131820799;
        public static int drama_hide = 2131820800;
        public static int drama_hide_back = 2131820801;
        public static int drama_hide_bottom_info = 2131820802;
        public static int drama_hide_cellular_toast = 2131820803;
        public static int drama_hide_favor_button = 2131820804;
        public static int drama_hide_like_button = 2131820805;
        public static int drama_hide_more = 2131820806;
        public static int drama_hide_reward_dialog = 2131820807;
        public static int drama_hide_top_info = 2131820808;
        public static int drama_icp_margin = 2131820809;
        public static int drama_id = 2131820810;
        public static int drama_index = 2131820811;
        public static int drama_infinity_scroll = 2131820812;
        public static int drama_insert_custom_view = 2131820813;
        public static int drama_lock_set = 2131820814;
        public static int drama_looping = 2131820815;
        public static int drama_mute_button = 2131820816;
        public static int drama_open = 2131820817;
        public static int drama_play_duration = 2131820818;
        public static int drama_replay_button = 2131820819;
        public static int drama_report_title = 2131820820;
        public static int drama_script_margin = 2131820821;
        public static int drama_show = 2131820822;
        public static int drama_specific_mode = 2131820823;
        public static int drama_top_info_offset = 2131820824;
        public static int drama_ui_config = 2131820825;
        public static int drama_user_action = 2131820826;
        public static int drama_view_width = 2131820827;
        public static int drama_view_width_default = 2131820828;
        public static int endpage_card_style = 2131820829;
        public static int insert_draw_ad = 2131820885;
        public static int insert_draw_ad_config = 2131820886;
        public static int main_sdk_version_tip = 2131820938;
        public static int middle_ad_line_interval = 2131820939;
        public static int middle_ad_line_selector = 2131820940;
        public static int middle_ad_line_start = 2131820941;
        public static int middle_ad_page_interval = 2131820942;
        public static int page_turn_mode = 2131820944;
        public static int reader_add_banner_ad = 2131820950;
        public static int reader_banner_hint = 2131820951;
        public static int reader_business_config = 2131820952;
        public static int reader_end_rec_size = 2131820953;
        public static int reader_enter = 2131820954;
        public static int reader_insert_locker = 2131820955;
        public static int reader_insert_middle_ad_line = 2131820956;
        public static int reader_insert_middle_ad_page = 2131820957;
        public static int reader_locker_hint = 2131820958;
        public static int reader_show_custom_locker = 2131820959;
        public static int reader_show_exit_dialog = 2131820960;
        public static int reader_ui_config = 2131820961;
        public static int story_close = 2131820982;
        public static int story_default = 2131820983;
        public static int story_dp = 2131820984;
        public static int story_open = 2131820985;
    }


    /**
     * Ids of style resources such as AppTheme, for use wherever a style or theme id is expected.
     */
    public static final class style {
        private style(){}
        public static int AppFull = 2131886087;
        public static int AppFull_test = 2131886088;
        public static int AppTheme = 2131886089;
        public static int SwitchButtonStyle = 2131886378;
        public static int media_BottomDialog = 2131886700;
        public static int quick_option_dialog = 2131886702;
    }


    /**
     * Each int[] lists attribute ids in ascending order, which is the order obtainStyledAttributes
     * expects, and each index constant names a position in one array. Reordering an array without
     * renumbering its constants makes a lookup return the wrong attribute.
     */
    public static final class styleable {
        private styleable(){}
        /**
         * The elements are the attr ids of isShowRightIcon, isShowRightSwitch, isShowRightText,
         * isShowTopLine, isShowUnderLine, leftIcon, leftText, leftTextColor, leftTextSize,
         * rightIcon, rightText, rightTextColor and rightTextSize, in that order.
         */
        public static int[] ItemButton = {2130969070, 2130969072, 2130969074, 2130969076, 2130969078, 2130969273,
                2130969275, 2130969277, 2130969279, 2130969420, 2130969422, 2130969424, 2130969426};
        /**
         * With no initializer, Java's default of 0 applies, which points at element 0,
         * attr.isShowRightIcon.
         */
        public static int ItemButton_isShowRightIcon;
        public static int ItemButton_isShowRightSwitch = 1;
        public static int ItemButton_isShowRightText = 2;
        public static int ItemButton_isShowTopLine = 3;
        public static int ItemButton_isShowUnderLine = 4;
        /**
         * For example, index 5 selects ItemButton[5], 2130969273, which equals attr.leftIcon.
         */
        public static int ItemButton_leftIcon = 5;
        public static int ItemButton_leftText = 6;
        public static int ItemButton_leftTextColor = 7;
        public static int ItemButton_leftTextSize = 8;
        public static int ItemButton_rightIcon = 9;
        public static int ItemButton_rightText = 10;
        public static int ItemButton_rightTextColor = 11;
        public static int ItemButton_rightTextSize = 12;
        /**
         * Same order as ItemButton, but built from the attr ids suffixed 1, each one higher than
         * its counterpart in ItemButton.
         */
        public static int[] ItemButtonTest = {2130969071, 2130969073, 2130969075, 2130969077, 2130969079, 2130969274,
                2130969276, 2130969278, 2130969280, 2130969421, 2130969423, 2130969425, 2130969427};
        /**
         * Defaults to 0 and so picks element 0, attr.isShowRightIcon1.
         */
        public static int ItemButtonTest_isShowRightIcon1;
        public static int ItemButtonTest_isShowRightSwitch1 = 1;
        public static int ItemButtonTest_isShowRightText1 = 2;
        public static int ItemButtonTest_isShowTopLine1 = 3;
        public static int ItemButtonTest_isShowUnderLine1 = 4;
        public static int ItemButtonTest_leftIcon1 = 5;
        public static int ItemButtonTest_leftText1 = 6;
        public static int ItemButtonTest_leftTextColor1 = 7;
        public static int ItemButtonTest_leftTextSize1 = 8;
        public static int ItemButtonTest_rightIcon1 = 9;
        public static int ItemButtonTest_rightText1 = 10;
        public static int ItemButtonTest_rightTextColor1 = 11;
        /**
         * Index 12 is the last of the 13 elements, 2130969427, which equals attr.rightTextSize1.
         */
        public static int ItemButtonTest_rightTextSize1 = 12;
    }
    
}
