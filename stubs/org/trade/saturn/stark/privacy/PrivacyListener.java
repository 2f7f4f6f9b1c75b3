// Stand-in for the org.trade.saturn privacy SDK (not served by Maven Central): the answer to the consent question.
package org.trade.saturn.stark.privacy;

public interface PrivacyListener {
    void onAgreed();

    void onDisAgreed();
}
