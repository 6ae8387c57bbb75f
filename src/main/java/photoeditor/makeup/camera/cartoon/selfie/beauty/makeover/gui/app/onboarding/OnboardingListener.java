/*
 * Callback for the end of onboarding; OnboardingDialog calls onFinished after its last page.
 */
package photoeditor.makeup.camera.cartoon.selfie.beauty.makeover.gui.app.onboarding;

public interface OnboardingListener
{
    void onFinished();
    
    void onSkipped();
}
