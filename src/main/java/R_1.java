public class R_1 {

	public int x;

	public int y;
}
