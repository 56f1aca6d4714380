package com.cisco.scasbb.client.ui.problemresolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.graphics.Image;
import org.junit.Test;

/**
 * How the validation manager finds the fixes of a problem marker: by the diagnostic code stored under the
 * validator's name, or for any code of a validator.
 */
public class MarkerResolutionRegistryTest {

	@Test
	public void findsTheGeneratorsOfTheMarkersSourceAndCode() {
		MarkerResolutionRegistry registry = new MarkerResolutionRegistry();
		// Two registrations under the same marker type and attribute differ only in their result,
		// so the code a marker carries picks between "fix 12" and "fix 13".
		registry.addResolutionQuery(new MarkerQuery(IMarker.PROBLEM, new String[] { "classification" }),
				new MarkerQueryResult(new String[] { "12" }), generator("fix 12"));
		registry.addResolutionQuery(new MarkerQuery(IMarker.PROBLEM, new String[] { "classification" }),
				new MarkerQueryResult(new String[] { "13" }), generator("fix 13"));
		registry.addResolutionQuery(new MarkerQuery(IMarker.PROBLEM, new String[] { "service" }) {
			public MarkerQueryResult performQuery(IMarker marker) {
				// Answers "*" for any service marker the plain query matches at all, so it meets
				// the "*" result registered with it whatever the code. A null from the plain query
				// still means no match.
				return super.performQuery(marker) == null ? null : new MarkerQueryResult(new String[] { "*" });
			}
		}, new MarkerQueryResult(new String[] { "*" }), generator("any service fix"));

		IMarker code12 = marker(IMarker.PROBLEM, "classification", Integer.valueOf(12));
		assertTrue(registry.hasResolutions(code12));
		assertEquals(1, registry.getResolutions(code12).length);
		assertEquals("fix 12", registry.getResolutions(code12)[0].getLabel());

		IMarker code14 = marker(IMarker.PROBLEM, "classification", Integer.valueOf(14));
		assertFalse(registry.hasResolutions(code14));
		// An unmatched code yields an empty array, never null.
		assertEquals(0, registry.getResolutions(code14).length);

		IMarker service = marker(IMarker.PROBLEM, "service", Integer.valueOf(99));
		assertEquals("any service fix", registry.getResolutions(service)[0].getLabel());

		// The marker type counts as well: a TASK marker with a registered code finds nothing.
		assertFalse(registry.hasResolutions(marker(IMarker.TASK, "classification", Integer.valueOf(12))));
	}

	private static IMarker marker(final String type, final String attribute, final Object value) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put(attribute, value);
		// The proxy answers only the calls listed below and throws on any other, so the registry
		// may read nothing else of a marker.
		return (IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(), new Class[] { IMarker.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getType"))
							return type;
						if (method.getName().equals("getAttribute") && args.length == 1)
							return attributes.get(args[0]);
						// hashCode and equals go by identity and agree with each other; without
						// them these calls would throw too.
						if (method.getName().equals("hashCode"))
							return Integer.valueOf(System.identityHashCode(proxy));
						if (method.getName().equals("equals"))
							return Boolean.valueOf(proxy == args[0]);
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static IMarkerResolutionGenerator generator(final String label) {
		final IMarkerResolution resolution = new IMarkerResolution() {
			public String getLabel() {
				return label;
			}

			public void run(IMarker marker) {
			}

			public String getDescription() {
				return label;
			}

			public Image getImage() {
				return null;
			}
		};
		return new IMarkerResolutionGenerator() {
			public IMarkerResolution[] getResolutions(IMarker marker) {
				return new IMarkerResolution[] { resolution };
			}

			// Always true, so which fixes appear rests on the queries alone.
			public boolean hasResolutions(IMarker marker) {
				return true;
			}
		};
	}
}
