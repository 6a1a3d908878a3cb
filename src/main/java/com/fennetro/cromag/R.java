package com.fennetro.cromag;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int helpgs=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int InvSteeringToggle=0x7f06000e;
        public static final int MusicProgBar=0x7f060007;
        public static final int MusicToggle=0x7f060005;
        public static final int SFXProgBar=0x7f060008;
        public static final int SFXToggle=0x7f060006;
        public static final int SetDifficulty=0x7f060009;
        public static final int SetDifficultyEasy=0x7f06000a;
        public static final int SetDifficultyHard=0x7f06000c;
        public static final int SetDifficultyMedium=0x7f06000b;
        public static final int doneButton=0x7f060004;
        public static final int downloadProgress=0x7f060002;
        public static final int editText1=0x7f060001;
        public static final int flipGasBreak=0x7f060010;
        public static final int glSurface=0x7f060003;
        public static final int mainLayout=0x7f060000;
        public static final int sensitivityProgBar=0x7f06000d;
        public static final int southPawToggle=0x7f06000f;
    }
    public static final class layout {
        public static final int loaderview=0x7f030000;
        public static final int main=0x7f030001;
        public static final int settings=0x7f030002;
    }
    public static final class raw {
        public static final int atlantissong=0x7f040000;
        public static final int badselect=0x7f040001;
        public static final int birdbomb=0x7f040002;
        public static final int birdcaw=0x7f040003;
        public static final int blowdart=0x7f040004;
        public static final int bonebomb=0x7f040005;
        public static final int boom=0x7f040006;
        public static final int bottlerocket=0x7f040007;
        public static final int bubbles=0x7f040008;
        public static final int cannonboom=0x7f040009;
        public static final int catapult=0x7f04000a;
        public static final int chant=0x7f04000b;
        public static final int chinasong=0x7f04000c;
        public static final int citizen12_splash_audio=0x7f04000d;
        public static final int costya=0x7f04000e;
        public static final int crash=0x7f04000f;
        public static final int crash2=0x7f040010;
        public static final int cretesong=0x7f040011;
        public static final int desertsong=0x7f040012;
        public static final int dropmine=0x7f040013;
        public static final int dustdevil=0x7f040014;
        public static final int electric=0x7f040015;
        public static final int engine=0x7f040016;
        public static final int europesong=0x7f040017;
        public static final int finallap=0x7f040018;
        public static final int firstplace=0x7f040019;
        public static final int fourthplace=0x7f04001a;
        public static final int freezebomb=0x7f04001b;
        public static final int getpow=0x7f04001c;
        public static final int gizasong=0x7f04001d;
        public static final int glaciersong=0x7f04001e;
        public static final int go=0x7f04001f;
        public static final int gong=0x7f040020;
        public static final int goodjob=0x7f040021;
        public static final int gottahurt=0x7f040022;
        public static final int greenwin=0x7f040023;
        public static final int hitsnow=0x7f040024;
        public static final int hum=0x7f040025;
        public static final int invisibility=0x7f040026;
        public static final int junglesong=0x7f040027;
        public static final int lap2=0x7f040028;
        public static final int mines=0x7f040029;
        public static final int nicedriving=0x7f04002a;
        public static final int niceshot=0x7f04002b;
        public static final int nitro=0x7f04002c;
        public static final int nitroburst=0x7f04002d;
        public static final int objectivecompleted=0x7f04002e;
        public static final int objectiveincomplete=0x7f04002f;
        public static final int ohyeah=0x7f040030;
        public static final int oil=0x7f040031;
        public static final int ready=0x7f040032;
        public static final int redwin=0x7f040033;
        public static final int romancandle=0x7f040034;
        public static final int romancandlefalling=0x7f040035;
        public static final int romancandlelaunch=0x7f040036;
        public static final int secondplace=0x7f040037;
        public static final int select=0x7f040038;
        public static final int set=0x7f040039;
        public static final int shatter=0x7f04003a;
        public static final int skid=0x7f04003b;
        public static final int skid2=0x7f04003c;
        public static final int skid3=0x7f04003d;
        public static final int snowball=0x7f04003e;
        public static final int splash=0x7f04003f;
        public static final int stickytires=0x7f040040;
        public static final int suspension=0x7f040041;
        public static final int thatsall=0x7f040042;
        public static final int themesong=0x7f040043;
        public static final int thirdplace=0x7f040044;
        public static final int throw1=0x7f040045;
        public static final int throw2=0x7f040046;
        public static final int throw3=0x7f040047;
        public static final int torpedo=0x7f040048;
        public static final int torpedolaunch=0x7f040049;
        public static final int vikingsong=0x7f04004a;
        public static final int watchit=0x7f04004b;
        public static final int woah=0x7f04004c;
        public static final int yeah=0x7f04004d;
        public static final int youlose=0x7f04004e;
        public static final int youwin=0x7f04004f;
    }
    public static final class string {
        public static final int LoaderText=0x7f050011;
        public static final int app_name=0x7f050000;
        public static final int buttonOffText=0x7f050005;
        public static final int buttonOnText=0x7f050004;
        public static final int credits=0x7f050014;
        public static final int difficultyEasyText=0x7f050008;
        public static final int difficultyHardText=0x7f05000a;
        public static final int difficultyMediumText=0x7f050009;
        public static final int doneButtonText=0x7f050003;
        public static final int driverPOV=0x7f050006;
        public static final int flipGasBreak=0x7f050010;
        public static final int no=0x7f050012;
        public static final int settingsDifficulty=0x7f050007;
        public static final int settingsInvSteering=0x7f05000d;
        public static final int settingsMusic=0x7f050001;
        public static final int settingsPlayerPhotos=0x7f05000e;
        public static final int settingsSFX=0x7f050002;
        public static final int settingsSensitivity=0x7f05000b;
        public static final int settingsSouthPaw=0x7f05000f;
        public static final int settingsSpecCam=0x7f05000c;
        public static final int yes=0x7f050013;
    }
}
