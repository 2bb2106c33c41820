/*
 * Implements ActionClickListener and declares nothing beyond an empty constructor.
 */
package device.identity2;

import sdk.ActionClickListener;

final class EmptyListener implements ActionClickListener {

    public EmptyListener() {
    }
}
