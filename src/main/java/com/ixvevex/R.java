package com.ixvevex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int cellNoDate=0x7f040007;
        public static final int upperColor1=0x7f040008;
        public static final int upperColor2=0x7f040009;
        public static final int Cell=0x7f040000;
        public static final int Grey=0x7f04000c;
        public static final int CellSelected=0x7f040001;
        public static final int CellSelectedStroke=0x7f040002;
        public static final int calendarStroke=0x7f04000a;
        public static final int weekDays=0x7f04000b;
        public static final int textBeforeCurrentDate=0x7f040004;
        public static final int textNoMonth=0x7f040003;
        public static final int textCurrentDay=0x7f040006;
        public static final int textNormal=0x7f040005;
    }
    public static final class drawable {
        public static final int cell_normal=0x7f02005d;
        public static final int ic_menu_next_month=0x7f02007a;
        public static final int cell_no_date=0x7f02005c;
        public static final int ic_menu_previous_month=0x7f02007c;
        public static final int ic_launcher=0x7f020069;
        public static final int cell_selected_single=0x7f020060;
        public static final int cell_selected_start=0x7f020061;
        public static final int cell_selected_middle=0x7f02005f;
        public static final int cell_selected_end=0x7f02005e;
        public static final int background_upper=0x7f020057;
    }
    public static final class id {
        public static final int tv4=0x7f07013d;
        public static final int tv5=0x7f07013e;
        public static final int tv6=0x7f07013f;
        public static final int tv7=0x7f070140;
        public static final int monthLayout=0x7f070134;
        public static final int menu_settings=0x7f070157;
        public static final int tv1=0x7f07013a;
        public static final int calendar_item_layout=0x7f070104;
        public static final int calendarLayout=0x7f070141;
        public static final int calendar=0x7f070142;
        public static final int tv2=0x7f07013b;
        public static final int buttonNextMonth=0x7f070138;
        public static final int tv3=0x7f07013c;
        public static final int daysLayout=0x7f070139;
        public static final int textYear=0x7f070137;
        public static final int buttonPreviousMonth=0x7f070135;
        public static final int textMonth=0x7f070136;
        public static final int dayText=0x7f070105;
    }
    public static final class layout {
        public static final int calendar_item=0x7f030018;
        public static final int general_layout=0x7f030021;
    }
    public static final class menu {
        public static final int activity_main=0x7f0c0001;
    }
    public static final class string {
        public static final int Friday=0x7f050012;
        public static final int March=0x7f050008;
        public static final int July=0x7f05000c;
        public static final int October=0x7f050003;
        public static final int May=0x7f05000a;
        public static final int Thursday=0x7f050011;
        public static final int December=0x7f050005;
        public static final int Tuesday=0x7f05000f;
        public static final int August=0x7f05000d;
        public static final int November=0x7f050004;
        public static final int January=0x7f050006;
        public static final int Monday=0x7f05000e;
        public static final int Sunday=0x7f050014;
        public static final int June=0x7f05000b;
        public static final int Month=0x7f050001;
        public static final int September=0x7f050002;
        public static final int February=0x7f050007;
        public static final int Wednesday=0x7f050010;
        public static final int EraseAll=0x7f050018;
        public static final int Saturday=0x7f050013;
        public static final int April=0x7f050009;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050015;
        public static final int menu_settings=0x7f050016;
        public static final int title_activity_main=0x7f050017;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
