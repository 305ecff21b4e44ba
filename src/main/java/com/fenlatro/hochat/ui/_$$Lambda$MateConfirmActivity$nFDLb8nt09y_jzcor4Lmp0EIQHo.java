/*
 * Runnable that holds a MateConfirmActivity and thirteen strings and, when run, passes the strings
 * to that activity's _lambda$null$2$MateConfirmActivity method. The constructor stores its
 * arguments in order: the activity goes in f$0 and str through str13 go in f$1 through f$13. run
 * then hands f$1 to f$13 on in that same numeric order, not in the order the fields are declared.
 */
package com.fenlatro.hochat.ui;

public final class _$$Lambda$MateConfirmActivity$nFDLb8nt09y_jzcor4Lmp0EIQHo implements Runnable {
    public final MateConfirmActivity f$0;
    public final String f$1;
    public final String f$10;
    public final String f$11;
    public final String f$12;
    public final String f$13;
    public final String f$2;
    public final String f$3;
    public final String f$4;
    public final String f$5;
    public final String f$6;
    public final String f$7;
    public final String f$8;
    public final String f$9;

    /**
     * Each argument is stored as given, with no checks, so a null string is passed on to the
     * activity method unchanged.
     */
    public _$$Lambda$MateConfirmActivity$nFDLb8nt09y_jzcor4Lmp0EIQHo(MateConfirmActivity mateConfirmActivity, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13) {
        this.f$0 = mateConfirmActivity;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = str4;
        this.f$5 = str5;
        this.f$6 = str6;
        this.f$7 = str7;
        this.f$8 = str8;
        this.f$9 = str9;
        this.f$10 = str10;
        this.f$11 = str11;
        this.f$12 = str12;
        this.f$13 = str13;
    }

    @Override
    public final void run() {
        this.f$0._lambda$null$2$MateConfirmActivity(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13);
    }
}
