/*
 * Named integer id constants, each a fixed number; the class holds no state or logic and nothing
 * computes these values.
 */
package app.livecheck;

public final class ViewIds {

	public static final int any = 2131165261;
	public static final int back = 2131165268;
	public static final int detectionView = 2131165429;
	public static final int front = 2131165554;
	public static final int guideView = 2131165562;
	public static final int livecheckView = 2131165619;
	public static final int logTextView = 2131165620;

	public static final int textureView = 2131165999;
}
