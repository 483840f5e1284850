import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Test only: an "sms" connection that sends, registered with the host's connector in place of its
 * own (which opens nothing), so that a test can make a purchase succeed. Each message sent is kept
 * as "number text".
 */
public class PaidSms implements InvocationHandler {
	static final Vector<String> sent = new Vector<>();
	String number, text;

	static void install() {
		ImplFactory.registerGCF("sms", new PaidSms().as(ConnectorDelegate.class));
	}

	Object as(Class<?> type) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "open":
			PaidSms connection = new PaidSms();
			connection.number = ((String) args[0]).substring("sms://".length());
			return connection.as(MessageConnection.class);
		case "newMessage":
			return as(TextMessage.class);
		case "setPayloadText":
			text = (String) args[0];
			return null;
		case "send":
			sent.add(number + " " + text);
			return null;
		default:
			return null;
		}
	}
}
