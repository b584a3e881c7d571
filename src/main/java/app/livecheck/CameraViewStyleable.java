/*
 * Pairs an array of two attribute ids with constants giving each attribute's index, 0 and 1,
 * within that array.
 */
package app.livecheck;

public final class CameraViewStyleable {

	/*
	 * Attribute:
	 * CameraBridgeViewBase_camera_id
	 * CameraBridgeViewBase_show_fps
	 */

	public static final int[] CameraBridgeViewBase = new int[]{2130837583, 2130837883};
	public static final int CameraBridgeViewBase_camera_id = 0;
	public static final int CameraBridgeViewBase_show_fps = 1;
}
