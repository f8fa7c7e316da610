// Stand-in for the Tap ad kit (ad service): the rotation half of the two-sensor shake detection.
package shake;

import com.tapsdk.tapad.internal.animation.ShakeDetector;

public class RotationDetector extends ShakeDetector {
}
