/** Bitmaps decode as on a device: a file that is no picture gives null. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.evverex.she.uwp;

import org.robolectric.annotation.GraphicsMode;
