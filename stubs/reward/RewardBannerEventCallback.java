// Stand-in for the Tap ad kit (ad service): a reward ad's inner banner reports its clicks.
package reward;

public interface RewardBannerEventCallback {
    void onInteractionClick(int interactionType);
}
