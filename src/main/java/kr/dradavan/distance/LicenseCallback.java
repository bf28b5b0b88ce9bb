/*
 * Forwards three result callbacks to MsgCheck, doing nothing once the activity is finishing.
 */
package kr.dradavan.distance;

class LicenseCallback implements a.b.a.a.a.f {
    final MsgCheck activity;

    LicenseCallback(MsgCheck activity, BackKeyFilter keyFilter) {
        this.activity = activity;
    }

    /**
     * The code is ignored; processLicenseCode always receives 0.
     */
    public void a(int code) {
        if (this.activity.isFinishing()) {
            return;
        }
        MsgCheck.processLicenseCode(this.activity, 0);
    }

    public void b(int code) {
        if (this.activity.isFinishing()) {
            return;
        }
        // 0 is changed to -1, so this path never opens dialog 0, which c uses.
        if (code == 0) {
            code = -1;
        }
        this.activity.showDialog(code);
    }

    public void c(int code) {
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.showDialog(0);
    }
}
