// Stand-in for the Tap ad kit (ad service): the accelerator half of the two-sensor shake detection.
package shake;

import com.tapsdk.tapad.internal.animation.ShakeDetector;

public class AcceleratorDetector extends ShakeDetector {
}
