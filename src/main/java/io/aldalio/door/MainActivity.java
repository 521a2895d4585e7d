/*
 * Activity that shows the React Native app; all its behavior comes from ReactActivity.
 */
package io.aldalio.door;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}
