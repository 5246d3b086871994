/*
 * Fixed-capacity int stack that also stores booleans as 1 or 0 and can save itself into a byte
 * buffer. writeTo and readFrom share one layout: every slot as four bytes, then top as a single
 * byte, so the buffer needs capacity * 4 + 1 bytes from offset.
 */
import java.util.EmptyStackException;

final class IntStack {
	private int stack[];
	private int top;

	IntStack(int capacity) {
		stack = new int[capacity];
		top = 0;
	}

	public int push(int v) {
		stack[top++] = v;
		return v;
	}

	public int push(boolean v) {
		return push(v ? 1 : 0);
	}

	public synchronized int pop() {
		if (top == 0)
			throw new EmptyStackException();
		return stack[--top];
	}

	public void clear() {
		top = 0;
	}

	public void writeTo(byte[] buff, int offset) {
		for (int i = 0; i < stack.length; i++) {
			startup.writeInt(buff, offset, stack[i]);
			offset += 4;
		}
		buff[offset] = (byte) top;
	}

	public void readFrom(byte[] buff, int offset) {
		for (int i = 0; i < stack.length; i++) {
			stack[i] = startup.readInt(buff, offset);
			offset += 4;
		}
		top = buff[offset];
	}
}
