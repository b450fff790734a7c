/*
 * The message box: its captions by language, and id after Cancel and after OK.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Frame;
import java.util.List;

import org.junit.Test;

public class MsgBoxTest
{
	private MsgBox pulsarEn(int boton) throws Exception
	{
		// The modal box blocks its constructor until a button closes it, so it runs on its own
		// thread; language 2 gives captions "OK" and "Annuler".
		Thread t = new Thread(() -> new MsgBox(new Frame(), "Pregunta", true, 2));
		t.start();
		MsgBox caja = ActualValuesTest.esperarMsgBox();
		List<Button> botones = ActualValuesTest.botones(caja);
		assertEquals("OK", botones.get(0).getLabel());
		assertEquals("Annuler", botones.get(1).getLabel());
		ActualValuesTest.pulsar(botones.get(boton));
		t.join(5000);
		assertFalse(caja.isShowing());
		return caja;
	}

	@Test
	public void cancelDejaIdFalseYOkTrue() throws Exception
	{
		// Button 1 is Cancel, leaving id false; button 0 is OK, setting it true.
		assertFalse(pulsarEn(1).id);
		assertTrue(pulsarEn(0).id);
	}
}
