/*
 * Wraps each named component's factory so that creating it runs inside a FirebaseTrace section
 * labeled with the component's name. Components without a name pass through unchanged, and the
 * output keeps the registrar's order.
 */
package firebase;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    private static Object instantiateWithTrace(String name, Component component, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(name);
            return component.getFactory().create(container);
        } finally {
            // Runs in finally, so the trace is popped even if the factory throws, keeping pushes
            // and pops paired.
            FirebaseTrace.popTrace();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> output = new ArrayList<>();

        for (Component<?> component : registrar.getComponents()) {
            String name = component.getName();
            Component<?> wrapped;

            if (name != null) {
                // The raw cast lets withFactory take a lambda that returns Object. The lambda
                // holds the name captured from this loop pass.
                wrapped = ((Component) component).withFactory(container -> instantiateWithTrace(name, component, container));
            } else {
                wrapped = component;
            }

            output.add(wrapped);
        }

        return output;
    }
}
