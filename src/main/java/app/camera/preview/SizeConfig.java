/*
 * Unchangeable holder of the minimum and maximum preview and picture areas, which PreviewBase
 * copies when it is constructed.
 */
package app.camera.preview;

public class SizeConfig
{
  /**
   * The only constructor overwrites these initial values, so they never reach the getters.
   */
  private int minPreviewArea = 150400, maxPreviewArea = 1024000, minPictureArea = 150400, maxPictureArea = 2073600;

  public SizeConfig(final int minPreviewArea, final int maxPreviewArea,
      final int minPictureArea, final int maxPictureArea) {
    this.minPreviewArea = minPreviewArea;
    this.maxPreviewArea = maxPreviewArea;
    this.minPictureArea = minPictureArea;
    this.maxPictureArea = maxPictureArea;
  }

  public int getMaxPictureArea() {
    return maxPictureArea;
  }

  public int getMaxPreviewArea() {
    return maxPreviewArea;
  }

  public int getMinPictureArea() {
    return minPictureArea;
  }

  public int getMinPreviewArea() {
    return minPreviewArea;
  }
}
