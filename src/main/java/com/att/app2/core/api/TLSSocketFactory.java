/*
 * Decorates another SSLSocketFactory: every createSocket overload passes its arguments unchanged
 * to the delegate and runs the result through enableTLS before returning it. The cipher-suite
 * queries go straight to the delegate. The factory holds no state beyond the delegate and a fixed
 * list of versions, so one instance can serve any number of connections.
 */
package com.att.app2.core.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory so every socket it makes has TLS 1.1 and 1.2 enabled beside what the
 * platform enables, which old API levels leave off.
 */
public class TLSSocketFactory extends SSLSocketFactory
{
	/**
	 * Only these two names are ever added; versions the socket already enables, such as TLSv1,
	 * stay enabled beside them.
	 */
	private static final String[] TLS_VERSIONS = {"TLSv1.1", "TLSv1.2"};

	private final SSLSocketFactory delegate;

	public TLSSocketFactory(SSLSocketFactory delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		return enableTLS(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return enableTLS(delegate.createSocket());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return enableTLS(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Adds the TLS versions the socket supports to those already enabled.
	 */
	private Socket enableTLS(Socket socket)
	{
		// A socket that is not an SSLSocket comes back as it was, with no protocol change.
		if (socket instanceof SSLSocket)
		{
			SSLSocket ssl = (SSLSocket) socket;
			List<String> protocols = new ArrayList<String>();
			for (String p : ssl.getEnabledProtocols())
			{
				protocols.add(p);
			}
			// Example: enabled {TLSv1} and supported {TLSv1, TLSv1.1, TLSv1.2} give {TLSv1,
			// TLSv1.1, TLSv1.2}. A wanted version the socket does not support is never added, and
			// the contains check keeps an already enabled one from appearing twice, so
			// setEnabledProtocols only gets names the socket accepts.
			for (String supported : ssl.getSupportedProtocols())
			{
				for (String wanted : TLS_VERSIONS)
				{
					if (wanted.equals(supported) && !protocols.contains(wanted))
					{
						protocols.add(wanted);
					}
				}
			}
			ssl.setEnabledProtocols(protocols.toArray(new String[0]));
		}
		return socket;
	}
}
