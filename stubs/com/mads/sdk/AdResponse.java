// Stand-in for the ad SDK's answer (the ad service is not rebuilt; see README): the stand-in's
// answers hold no image, text or pixel ad.
package com.mads.sdk;

import java.util.ArrayList;
import java.util.List;

public class AdResponse {

	ImageAd imageAd;
	TextAd textAd;
	TransparentPixelAd transparentPixelAd;
	final List<PositionedText> positionedTexts = new ArrayList<PositionedText>();

	public ImageAd getImageAd() {
		return imageAd;
	}

	public TextAd getTextAd() {
		return textAd;
	}

	public TransparentPixelAd getTransparentPixelAd() {
		return transparentPixelAd;
	}

	public List<PositionedText> getPositionedTexts() {
		return positionedTexts;
	}

	public static class ImageAd {
		String url;
		Dimension dimension;
		ClickBehaviour clickBehaviour;

		public String getUrl() {
			return url;
		}

		public Dimension getDimension() {
			return dimension;
		}

		public ClickBehaviour getClickBehaviour() {
			return clickBehaviour;
		}
	}

	public static class Dimension {
		int width, height;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public static class TextAd {
		String text;
		ClickBehaviour clickBehaviour;

		public String getText() {
			return text;
		}

		public ClickBehaviour getClickBehaviour() {
			return clickBehaviour;
		}
	}

	public static class TransparentPixelAd {
		String pixelUrl;

		public String getPixelUrl() {
			return pixelUrl;
		}
	}
}
