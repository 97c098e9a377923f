/*
 * Base for serialisable structs. writeTo and readFrom throw a RuntimeException naming the concrete
 * class unless a subclass overrides them.
 */
package unnamed;

import java.io.IOException;

public abstract class BaseStruct {

	public String getClassName() {
		return "com.qq.taf.jce.JceStruct";
	}

	public void writeTo(JceOutputStream _os) throws IOException {
		throw new RuntimeException(getClass().getName()
				+ ".writeTo not defined.");
	}

	public void readFrom(JceInputStream _is) throws IOException {
		throw new RuntimeException(getClass().getName()
				+ ".readFrom not defined.");
	}
}
