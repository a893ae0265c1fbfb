// Stand-in for the signing host's invoker: calls the @NCALayerMethod that a request names, args as strings.
package kz.gov.pki.osgi.layer.nlcommons;

import java.lang.reflect.Method;

import kz.gov.pki.osgi.layer.annotations.NCALayerMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonInvoker {
    private final Object target;

    public CommonInvoker(Object target) {
        this.target = target;
    }

    public String invoke(String json) {
        JSONObject request = new JSONObject(json);
        String name = request.getString("method");
        JSONArray args = request.getJSONArray("args");
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = args.get(i).toString();
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(NCALayerMethod.class)) {
                try {
                    return (String) method.invoke(target, values);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalArgumentException("Unknown method: " + name);
    }
}
