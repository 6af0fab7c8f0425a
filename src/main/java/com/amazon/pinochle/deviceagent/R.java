package com.amazon.pinochle.deviceagent;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int settings_title=0x7f070001;
        public static final int unknown_number=0x7f070002;
        public static final int app_name=0x7f070000;
        /**
         *         ======================================================================================================
         *         email strings
         *         ======================================================================================================
         *        
         */
        public static final int email_more_title=0x7f070069;
        public static final int email_noaccount_message=0x7f070006;
        public static final int email_more_description=0x7f07006a;
        public static final int no_subject=0x7f070003;
        public static final int email_more_than_x_messages_badge_text=0x7f070007;
        public static final int email_novip_title=0x7f070004;
        public static final int email_novip_message=0x7f070005;
        public static final int stockalert_more_description=0x7f070070;
        public static final int stockalert_branding_image_uri=0x7f070066;
        public static final int stockalert_branding_text=0x7f070065;
        public static final int stockalert_more_title=0x7f07006f;
        public static final int weather_more_title=0x7f070067;
        public static final int stocklist_branding_image_uri=0x7f070064;
        public static final int stocklist_more_description=0x7f07006e;
        public static final int stocklist_branding_text=0x7f070063;
        public static final int stocklist_title=0x7f070061;
        public static final int stocklist_more_title=0x7f07006d;
        public static final int weather_more_description=0x7f070068;
        public static final int stocklist_subtitle=0x7f070062;
        public static final int messaging_more_title=0x7f07006b;
        /**
         *         ======================================================================================================
         *         events strings
         *         ======================================================================================================
         *        
         */
        public static final int event_tomorrow_at=0x7f07005e;
        public static final int messaging_more_description=0x7f07006c;
        public static final int event_date_time=0x7f07005f;
        public static final int event_yesterday=0x7f070060;
        public static final int loading_settings=0x7f070090;
        public static final int lbs_action_link_dimiss_text=0x7f070077;
        public static final int privacy_desc=0x7f070086;
        public static final int lbs_action_unregistered=0x7f07007a;
        public static final int diagnostic=0x7f07008e;
        public static final int status_on=0x7f070087;
        public static final int detail=0x7f07008d;
        public static final int all_hidden_desc=0x7f070080;
        public static final int els_action=0x7f07007e;
        public static final int location_services=0x7f070084;
        public static final int status_off=0x7f070088;
        public static final int calendar_card_settings_description=0x7f070039;
        public static final int terms_url=0x7f070089;
        public static final int privacy_title=0x7f070085;
        public static final int pda_diagnostic=0x7f07008b;
        public static final int select_table=0x7f07008c;
        public static final int calendar_card_settings_text_on=0x7f070048;
        public static final int bestnearbyplaces_card_settings_text_off=0x7f070057;
        public static final int all_more_description=0x7f070083;
        public static final int news_digest_more_title=0x7f070071;
        public static final int package_tracking_card_settings_name=0x7f07002f;
        public static final int stocklist_card_settings_text_on=0x7f070058;
        public static final int email_card_settings_text_on=0x7f070046;
        public static final int bestnearbyplaces_card_settings_name=0x7f070033;
        public static final int stockdetails_card_settings_description=0x7f070042;
        public static final int sms_card_settings_text_off=0x7f07004b;
        public static final int all_more_title=0x7f070082;
        public static final int news_digest_settings_text_on=0x7f07005c;
        public static final int weather_card_settings_description=0x7f070037;
        public static final int pim_card_settings_name=0x7f070031;
        public static final int timetohometimetowork_card_settings_text_on=0x7f070054;
        public static final int dialer_card_settings_text_on=0x7f07004c;
        public static final int els_desc=0x7f07007c;
        public static final int dab_card_settings_text_on=0x7f070050;
        public static final int dab_card_settings_name=0x7f070030;
        public static final int submit=0x7f07008a;
        public static final int dialer_card_settings_name=0x7f07002e;
        public static final int news_digest_card_settings_description=0x7f070043;
        public static final int news_digest_settings_text_off=0x7f07005d;
        public static final int dab_card_settings_text_off=0x7f070051;
        public static final int news_digest_more_description=0x7f070072;
        public static final int calendar_card_settings_name=0x7f07002c;
        /**
         *         ======================================================================================================
         *         dialer strings
         *         ======================================================================================================
         *       
         */
        public static final int dialer_card_settings_description=0x7f07003b;
        public static final int unavailable_cards_header=0x7f070028;
        public static final int weather_card_settings_name=0x7f07002a;
        public static final int calendar_card_settings_text_off=0x7f070049;
        public static final int pim_card_settings_text_off=0x7f070053;
        public static final int package_tracking_card_settings_text_off=0x7f07004f;
        public static final int bestnearbyplaces_card_settings_text_on=0x7f070056;
        public static final int sms_card_settings_description=0x7f07003a;
        public static final int dialer_card_settings_text_off=0x7f07004d;
        public static final int timetohometimetowork_card_settings_name=0x7f070032;
        public static final int timetohometimetowork_card_settings_description=0x7f07003f;
        public static final int dab_card_settings_description=0x7f07003d;
        public static final int timetohometimetowork_card_settings_text_off=0x7f070055;
        /**
         *         ======================================================================================================
         *         PIM strings
         *         ======================================================================================================
         *    
         */
        public static final int pim_card_settings_text_on=0x7f070052;
        /**
         *         ======================================================================================================
         *         package tracking strings
         *         ======================================================================================================
         *        
         */
        public static final int package_tracking_card_settings_text_on=0x7f07004e;
        public static final int stockdetails_card_settings_text_on=0x7f07005a;
        public static final int stockdetails_card_settings_text_off=0x7f07005b;
        public static final int package_tracking_card_settings_description=0x7f07003c;
        public static final int all_hidden_title=0x7f07007f;
        public static final int news_digest_card_settings_name=0x7f070036;
        public static final int bestnearbyplaces_card_settings_description=0x7f070040;
        public static final int sms_card_settings_name=0x7f07002d;
        public static final int all_hidden_action=0x7f070081;
        public static final int email_card_settings_description=0x7f070038;
        public static final int shown_cards_header=0x7f070024;
        public static final int lbs_action=0x7f070076;
        public static final int not_shown_cards_subheader=0x7f070027;
        public static final int weather_card_settings_text_off=0x7f070045;
        public static final int sms_card_settings_text_on=0x7f07004a;
        public static final int pim_card_settings_description=0x7f07003e;
        public static final int weather_card_settings_text_on=0x7f070044;
        public static final int newsDigestIconAltText=0x7f070023;
        public static final int shown_cards_subheader=0x7f070025;
        public static final int stockdetails_card_settings_name=0x7f070035;
        public static final int email_card_settings_name=0x7f07002b;
        public static final int newsDigestTitle=0x7f070020;
        public static final int lbs_desc=0x7f070074;
        public static final int lbs_link_text=0x7f070075;
        public static final int stocklist_card_settings_name=0x7f070034;
        public static final int stocklist_card_settings_text_off=0x7f070059;
        public static final int els_link_text=0x7f07007d;
        public static final int email_card_settings_text_off=0x7f070047;
        public static final int not_shown_cards_header=0x7f070026;
        public static final int unavailable_cards_subheader=0x7f070029;
        public static final int yahooSeeMore=0x7f07001f;
        public static final int talkbackWeatherSunny=0x7f070008;
        public static final int els_title=0x7f07007b;
        public static final int stocklist_card_settings_description=0x7f070041;
        public static final int lbs_desc_unregistered=0x7f070079;
        public static final int weather_last_updated_time_format=0x7f07001e;
        public static final int lbs_title_unregistered=0x7f070078;
        public static final int lbs_title=0x7f070073;
        public static final int newsDigestMorePublishers=0x7f070021;
        public static final int newsDigestPublishedAt=0x7f070022;
        public static final int snapshot=0x7f07008f;
        public static final int talkbackWeatherPartlySunny=0x7f070009;
        public static final int talkbackWeatherPartlyCloudy=0x7f07000a;
        public static final int talkbackWeatherCloudy=0x7f07000b;
        public static final int talkbackWeatherOvercast=0x7f07000c;
        public static final int talkbackWeatherFog=0x7f07000d;
        public static final int talkbackWeatherRain=0x7f07000e;
        public static final int talkbackWeatherMostlyCloudyShowers=0x7f07000f;
        public static final int talkbackWeatherPartlySunnyShowers=0x7f070010;
        public static final int talkbackWeatherThunderstorms=0x7f070011;
        public static final int talkbackWeatherMostlyCloudyThunderstorms=0x7f070012;
        public static final int talkbackWeatherPartlySunnyThunderstorms=0x7f070013;
        public static final int talkbackWeatherSnow=0x7f070014;
        public static final int talkbackWeatherFlurries=0x7f070015;
        public static final int talkbackWeatherIce=0x7f070016;
        public static final int talkbackWeatherSleet=0x7f070017;
        public static final int talkbackWeatherFreezingRain=0x7f070018;
        public static final int talkbackWeatherRainAndSnow=0x7f070019;
        public static final int talkbackWeatherHot=0x7f07001a;
        public static final int talkbackWeatherCold=0x7f07001b;
        public static final int talkbackWeatherWindy=0x7f07001c;
        public static final int talkbackWeatherClear=0x7f07001d;
    }
    public static final class plurals {
        /**
         *         ======================================================================================================
         *         TalkBack
         *         ======================================================================================================
         *       
         */
        public static final int talkbackMoreEmails=0x7f080000;
        public static final int talkbackMoreSms=0x7f080001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f05000a;
        public static final int T4_3=0x7f050008;
        public static final int T5_1=0x7f050009;
        public static final int AppTheme=0x7f05000b;
        public static final int separatorLine=0x7f050014;
        public static final int Theme_Euclid_Light_NoTitle=0x7f05000d;
        public static final int Theme_Amazon_Light_NoTitle=0x7f05000c;
        public static final int T1_2=0x7f050000;
        public static final int T2_4=0x7f050001;
        public static final int T3_1=0x7f050002;
        public static final int T3_2=0x7f050003;
        public static final int T3_3=0x7f050004;
        public static final int T3_4=0x7f050005;
        public static final int T3_5=0x7f050006;
        public static final int T4_2=0x7f050007;
        public static final int settingsHeaderName=0x7f05000e;
        public static final int settingsSubheaderName=0x7f05000f;
        public static final int settingsCardName=0x7f050010;
        public static final int settingsCardDescription=0x7f050011;
        public static final int settingsSwitch=0x7f050012;
        public static final int settingsServiceState=0x7f050013;
    }
    public static final class dimen {
        public static final int settings_row_bottom_padding=0x7f060009;
        public static final int settings_title_font_size=0x7f060006;
        public static final int settings_separator_line_height=0x7f060013;
        public static final int privacy_settings_top_margin=0x7f060010;
        public static final int settings_card_image_holder_width=0x7f060001;
        /**
         *         ======================================================================================================
         *         settingsCard constants
         *         ======================================================================================================
         *       
         */
        public static final int settings_card_holder_height=0x7f060000;
        /**
         *         ======================================================================================================
         *         privacy settings containers constants
         *         ======================================================================================================
         *       
         */
        public static final int privacy_required_capabilities_height=0x7f060012;
        public static final int settings_switch_top_padding=0x7f06000f;
        public static final int settings_header_text_padding_bottom=0x7f06000c;
        public static final int settings_row_description_bottom_padding=0x7f06000a;
        public static final int settings_section_buffer=0x7f06000b;
        public static final int settings_switch_left_padding=0x7f06000e;
        public static final int privacy_description_bottom_margin=0x7f060011;
        public static final int settings_header_font_size=0x7f060005;
        public static final int settings_hidden_top_padding=0x7f06000d;
        public static final int font_xxlarge=0x7f060014;
        public static final int settings_top_padding=0x7f060008;
        public static final int settings_side_padding=0x7f060007;
        public static final int settings_card_name_description_holder_height=0x7f060002;
        public static final int settings_card_switch_height=0x7f060004;
        public static final int settings_card_switch_width=0x7f060003;
    }
    public static final class raw {
        public static final int registry=0x7f040000;
    }
    public static final class drawable {
        public static final int icon_night_partly_cloudy_showers=0x7f020007;
        public static final int icon_night_thunderstorms=0x7f02000a;
        public static final int icon_night_clear=0x7f020004;
        public static final int icon_rain=0x7f02000c;
        public static final int newsdigest=0x7f020011;
        public static final int icon_night_partly_cloudy=0x7f020006;
        public static final int icon_thunderstorms=0x7f02000f;
        public static final int icon_night_snow=0x7f020009;
        public static final int icon_windy=0x7f020010;
        public static final int ic_launcher=0x7f020000;
        public static final int icon_snow=0x7f02000d;
        public static final int icon_night_rain=0x7f020008;
        public static final int icon_cloudy=0x7f020001;
        public static final int icon_partly_cloudy=0x7f02000b;
        public static final int icon_sunny=0x7f02000e;
        public static final int icon_night_cloudy=0x7f020005;
        public static final int icon_hot=0x7f020003;
        public static final int icon_cold=0x7f020002;
    }
    public static final class layout {
        public static final int settings_layout=0x7f030008;
        public static final int diagnostic_detail_layout=0x7f030001;
        public static final int settings_card_item=0x7f030006;
        public static final int main_layout=0x7f030004;
        public static final int setting_is_hidden=0x7f030005;
        public static final int diagnostic_relative_layout=0x7f030003;
        public static final int settings_separator=0x7f030009;
        public static final int diagnostic_layout=0x7f030002;
        public static final int settings_header=0x7f030007;
        public static final int device_capability=0x7f030000;
    }
    public static final class id {
        public static final int listView=0x7f090002;
        public static final int settings_card_name=0x7f09000f;
        public static final int longitude=0x7f09000a;
        public static final int refresh=0x7f090008;
        public static final int diagnostic=0x7f09000c;
        public static final int settings_card_switch_holder=0x7f09000e;
        public static final int settings_card_image_holder=0x7f090013;
        public static final int settings_card_image=0x7f090014;
        public static final int textViewItem=0x7f090007;
        public static final int settings_container=0x7f090018;
        public static final int latitude=0x7f090009;
        public static final int capability_state=0x7f090001;
        public static final int dbSpinner=0x7f090003;
        public static final int capability_name=0x7f090000;
        public static final int settings_subheader_text=0x7f090016;
        public static final int submit=0x7f090004;
        public static final int updateContext=0x7f09000b;
        public static final int header_bar=0x7f090017;
        public static final int settings_card_name_description_holder=0x7f09000d;
        public static final int snapshot=0x7f090005;
        public static final int settings_header_text=0x7f090015;
        public static final int status=0x7f090006;
        public static final int settings_card_switch=0x7f090011;
        public static final int settings_card_description=0x7f090010;
        public static final int settings_card_privacy_info=0x7f090012;
        public static final int hidden_debug_settings=0x7f090019;
    }
}
