/*
 * Texts of the user interface, one column per language index that the LANG parameter gives:
 * 0 Spanish, 1 English, 2 French, 3 Chinese.
 */
import java.nio.charset.StandardCharsets;

class Languages
{
	/**
	 * Captions of the MsgBox buttons: row 0 OK, row 1 Cancel.
	 */
	static final String[][] txtMessageBox =
	{
		{"Aceptar", "OK", "OK", "确定"},
		{"Cancelar", "Cancel", "Annuler", "取消"}
	};

	/**
	 * Takes text whose characters are the bytes as read from the stream, one a character, and
	 * returns those bytes decoded as UTF-8; ASCII text comes back unchanged.
	 */
	String DameStringUnicode(String texto)
	{
		return new String(texto.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
