public class S {

	// A highscore record that was never written reads as "", which counts as 0.
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
