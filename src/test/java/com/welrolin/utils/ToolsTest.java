/*
 * Calls Tools' static helpers directly, with Robolectric supplying the application context, the
 * settings preferences and a shadowed TelephonyManager. The tests cover building a query string
 * from URLParameter pairs and turning the language settings into a bit mask. They also cover
 * decoding encoded quiz questions and reading operator codes that fall back to values kept in
 * preferences.
 */
package com.welrolin.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules in Tools that the look-up and the game rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private static URLParameter parameter(String name, String value) {
		URLParameter p = new URLParameter();
		p.setParameter(name);
		p.setValue(value);
		return p;
	}

	@Test
	public void urlParametersStartWithQuestionMarkJoinWithAmpersandAndEscapeSpaces() {
		ArrayList<URLParameter> parameters = new ArrayList<URLParameter>();
		// An empty list gives no query at all, not a lone question mark.
		assertEquals("", Tools.ConvertURLParameters(parameters));
		parameters.add(parameter("word", "good morning"));
		parameters.add(parameter("rpl", "5"));
		parameters.add(parameter("l", "15"));
		assertEquals("?word=good%20morning&rpl=5&l=15", Tools.ConvertURLParameters(parameters));
	}

	@Test
	public void languageMaskSetsTheBitOfEachChosenLanguage() {
		prefs.edit().putBoolean("english", true).putBoolean("german", true).putBoolean("polish", true).commit();
		// English, German and Polish are bits 1, 4 and 4096, which sum to 4101. With no keys
		// stored, every language counts as off.
		assertEquals(1 + 4 + 4096, Tools.ConvertLanguageSettings(prefs));
		prefs.edit().clear().commit();
		assertEquals(0, Tools.ConvertLanguageSettings(prefs));
	}

	@Test
	public void encodedQuestionsDecodeAndTheKeyUndoesItself() {
		// Fixed encoded inputs must give these exact sentences. Input that is not Base64 yields
		// the empty string instead of an exception.
		assertEquals("What is the opposite of \"big\"?", Tools.convertQuestion("bhZAXwMpVxBLURsBRFMwS0NWTRsBREVgBlJWXlwe"));
		assertEquals("Hangisi \"kitap\" demektir?", Tools.convertQuestion("cR9PTEozTRAdUhdVSlNiBFRaVBtKX0oyGw=="));
		assertEquals("", Tools.convertQuestion("not base64!"));
		// Applying decodeQuestion twice with the same key returns the input, so one call both
		// encodes and decodes.
		String once = Tools.decodeQuestion("sözlük", "9~!+#@$0?");
		assertEquals("sözlük", Tools.decodeQuestion(once, "9~!+#@$0?"));
		assertEquals("sözlük", Tools.decodeBase64(Tools.encodeBase64("sözlük")));
	}

	@Test
	public void operatorCodesAreStoredAndUsedWhenTheNetworkHasNone() {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The first three digits come back as the MCC and the rest as the MNC. These calls also
		// store the values in prefs for later fallback.
		shadowOf(telephony).setNetworkOperator("28601");
		shadowOf(telephony).setNetworkOperatorName("Operator");
		assertEquals("286", Tools.getMCC(context, prefs));
		assertEquals("01", Tools.getMNC(context, prefs));
		assertEquals("Operator", Tools.getNetworkName(context, prefs));

		// With the network reporting nothing, the values stored by the previous calls are
		// returned.
		shadowOf(telephony).setNetworkOperator("");
		shadowOf(telephony).setNetworkOperatorName("");
		assertEquals("286", Tools.getMCC(context, prefs));
		assertEquals("01", Tools.getMNC(context, prefs));
		assertEquals("Operator", Tools.getNetworkName(context, prefs));

		prefs.edit().clear().commit();
		// With nothing stored either, the codes fall back to -1 and the name to NaN.
		assertEquals("-1", Tools.getMCC(context, prefs));
		assertEquals("-1", Tools.getMNC(context, prefs));
		assertEquals("NaN", Tools.getNetworkName(context, prefs));
	}
}
