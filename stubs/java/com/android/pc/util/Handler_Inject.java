/*
 * Stand-in for the com.android.pc injection framework (com.android.pc.util.Handler_Inject):
 * content view from @InjectLayer, views of @InjectAll "Views" objects looked up by id name,
 * @InjectBinder listeners, @InjectInit methods. Written from its callers in this code.
 */
package com.android.pc.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.ioc.view.listener.OnItemClick;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Handler_Inject {

	/**
	 * For an activity (called from its onCreate): setContentView(@InjectLayer), then the same as
	 * {@link #injectOrther(Object, View)} with the activity's window as root.
	 */
	public static void injectActivity(Activity activity) {
		for (Class<?> c : hierarchy(activity.getClass())) {
			InjectLayer layer = c.getAnnotation(InjectLayer.class);
			if (layer != null) {
				activity.setContentView(layer.value());
				break;
			}
		}
		inject(activity, activity, activity.getWindow().getDecorView());
	}

	/** For a fragment (or any owner): views are looked up in root, listeners call the owner's methods. */
	public static void injectOrther(Object owner, View root) {
		inject(owner, root.getContext(), root);
	}

	private static void inject(Object owner, Context context, View root) {
		List<Class<?>> classes = hierarchy(owner.getClass());
		try {
			for (int i = classes.size() - 1; i >= 0; i--) {
				for (Field field : classes.get(i).getDeclaredFields()) {
					if (field.getAnnotation(InjectAll.class) == null) {
						continue;
					}
					field.setAccessible(true);
					Object views = newViews(field.getType(), owner);
					field.set(owner, views);
					fillViews(owner, views, context, root);
				}
			}
			for (int i = classes.size() - 1; i >= 0; i--) {
				for (Method method : classes.get(i).getDeclaredMethods()) {
					if (method.getAnnotation(InjectInit.class) != null) {
						method.setAccessible(true);
						method.invoke(owner);
					}
				}
			}
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Views is a (usually non-static) inner class: its constructor takes the outer instance. */
	private static Object newViews(Class<?> type, Object owner) throws ReflectiveOperationException {
		for (Constructor<?> ctor : type.getDeclaredConstructors()) {
			Class<?>[] params = ctor.getParameterTypes();
			if (params.length == 1 && params[0].isInstance(owner)) {
				ctor.setAccessible(true);
				return ctor.newInstance(owner);
			}
		}
		Constructor<?> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		return ctor.newInstance();
	}

	private static void fillViews(Object owner, Object views, Context context, View root)
			throws ReflectiveOperationException {
		for (Field field : views.getClass().getDeclaredFields()) {
			if (field.isSynthetic() || !View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
			if (id == 0) {
				continue;
			}
			View view = root.findViewById(id);
			if (view == null) {
				continue;
			}
			field.setAccessible(true);
			field.set(views, view);
			InjectBinder binder = field.getAnnotation(InjectBinder.class);
			if (binder != null) {
				bind(owner, view, binder);
			}
		}
	}

	private static void bind(final Object owner, View view, InjectBinder binder) {
		for (Class<?> listener : binder.listeners()) {
			if (listener == OnClick.class) {
				final Method m = findMethod(owner.getClass(), binder.method(), View.class);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						call(m, owner, v);
					}
				});
			} else if (listener == OnItemClick.class && view instanceof AdapterView) {
				final Method m = findMethod(owner.getClass(), binder.method(),
						AdapterView.class, View.class, int.class, long.class);
				((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						call(m, owner, parent, v, position, id);
					}
				});
			}
		}
	}

	private static Method findMethod(Class<?> c, String name, Class<?>... params) {
		for (Class<?> k : hierarchy(c)) {
			try {
				Method m = k.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null; // no such handler: the view is bound to nothing
	}

	private static void call(Method m, Object owner, Object... args) {
		if (m == null) {
			return;
		}
		try {
			m.invoke(owner, args);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** The class and its superclasses, stopping at the framework's own classes. */
	private static List<Class<?>> hierarchy(Class<?> c) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (; c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			list.add(c);
		}
		return list;
	}

	private static RuntimeException rethrow(Throwable t) {
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		return new RuntimeException(t);
	}
}
