/*
 * Fills a template string that contains #{...} placeholders. The text is parsed whenever it is
 * set, and each placeholder becomes a tree of Statements stored under the placeholder's own text.
 * eval then resolves each tree against a context object and replaces the placeholder with the
 * string value of the result. Names are looked up by a leading "$" (globals), then DynamicObject,
 * Map, Bundle, public methods, getters and public fields. Method calls with arguments, and calls
 * chained on a call's result, are also evaluated. Text without placeholders is returned unchanged.
 * eval failures produce an empty string unless throwErrors is set.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.app.DynamicObject;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Expression {
	private String expression;
	private Object context;
	/**
	 * Keys are the whole placeholder text, "#{" and "}" included, so eval can replace it
	 * literally. A placeholder that appears twice keeps one entry, and String.replace substitutes
	 * every occurrence.
	 */
	private Map<String, Statement> statementMap = new HashMap<String, Statement>();
	private ArrayList<String> warnings;
	private boolean throwErrors;
	/**
	 * Once set, only this map answers "$" names, and the built-in "app" and "config" lookups are
	 * no longer used.
	 */
	Map<String, Object> globals;

	@JsonCreator
	public Expression(String exp) {
		this.setExpression(exp);
	}

	public Expression() {
		this("");
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		// Null is stored as empty text. The expression is parsed again on every set, so the
		// statements always match the current text.
		this.expression = expression == null ? "" : expression;
		this.parse();
	}

	/**
	 * Stores the context used by the no-argument eval, and returns this for chaining.
	 */
	public Expression bind(Object context) {
		this.context = context;
		return this;
	}

	public String eval() {
		return this.eval(this.context);
	}

	/**
	 * Parses the #{...} placeholders of the expression into statements, keyed by the placeholder text. A statement holds the
	 * accessor chain (e.g. [ currentUser, contact, getFullName ]), its method arguments and, after a call followed by '.', a
	 * linked statement evaluated on the call's result.
	 */
	public void parse() {
		try {
			statementMap.clear();
			// Text without any "#{" gets no statements, so eval returns it as it is.
			if (expression.contains("#{")) {
				boolean inExp = false;
				String name = "";
				Statement statement = new Statement();
				// exp collects the full placeholder text used as the map key, while statement.exp
				// collects only the text between the braces.
				String exp = "#{";
				for (int i = 0; i < expression.length(); i++) {
					char c = expression.charAt(i);
					if (inExp) {
						exp += c;
						statement.exp += c;
						if (c == '}') {
							inExp = false;
							statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
							}
							name = "";
							// After an argument or a chained call, the current statement is a
							// child. Walking up parent links stores the root, which evalStatement
							// starts from.
							while (statement.parent != null) {
								statement = statement.parent; // go back to the root statement
							}
							statementMap.put(exp, statement);
							statement = new Statement();
							exp = "#{";
						} else if (c == '(') {
							statement.isMethod = true;
							statement.add(name);
							name = "";
							if (i + 1 < this.expression.length() && ')' != this.expression.charAt(i + 1)) {
								statement = statement.addArg();
							}
						} else if (c == ')') {
							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
								name = "";
							}
							// A closing ')' ends a plain argument and parsing returns to the
							// calling statement.
							if (!statement.isMethod && statement.isArg) {
								statement.parent.exp = statement.exp + ")";
								statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
								statement = statement.parent;
							}
						} else if (c == ',') {
							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
								name = "";
							}
							if (statement.isArg) {
								statement.parent.exp += statement.exp;
								statement.exp = statement.exp.substring(0, statement.exp.length() - 1);
								statement = statement.parent.addArg();
							} else {
								this.log("PARSE WARN: statement should be an argument: %s \n\texpression:%s\n", statement, this.expression);
							}
						} else if (c == '.') {
							// A '.' right after ')' moves to a linked statement, so the names that
							// follow are resolved on the call's result.
							if (i > 0 && this.expression.charAt(i - 1) == ')') {
								statement = statement.link();
							}
							if (StringUtils.isNotEmpty(name)) {
								statement.add(name);
								name = "";
							}
						} else {
							name += c;
						}
					} else if (c == '{' && i > 0 && this.expression.charAt(i - 1) == '#') {
						inExp = true;
					} else {
						inExp = false;
					}
				}
			} else {
				this.log("constant exp: %s\n", this.expression);
			}
			for (Statement s : statementMap.values()) {
				this.log("PARSE: STATEMENT %s", s);
			}
		} catch (Exception ex) {
			// A parse failure is only printed, and statements parsed before it stay in the map.
			ex.printStackTrace();
		}
	}

	/**
	 * Example: "Hi #{name}" with a Map context holding name to "Bo" looks up "name" and gives "Hi
	 * Bo". A placeholder whose value is null stays in the output as written.
	 */
	public String eval(Object context) {
		String expression;
		try {
			if (statementMap.size() == 0) {
				return this.expression;
			}
			expression = this.expression;
			// A new warnings list is made on each call, so warnings from earlier evaluations are
			// not reported again.
			warnings = new ArrayList<String>();
			for (Map.Entry<String, Statement> statement : statementMap.entrySet()) {
				Object value = this.evalStatement(statement.getValue(), context);
				if (value != null) {
					String prevResult = expression;
					expression = expression.replace(statement.getKey(), value.toString());
					if (prevResult.equals(expression)) {
						this.log("statment not replaced %s in %s", statement.getKey(), expression);
					}
				}
			}
			if (warnings.size() > 0) {
				this.log("WARN: " + StringUtils.join(warnings));
			}
		} catch (Exception e) {
			if (this.throwErrors) {
				throw new RuntimeException(e);
			}
			e.printStackTrace();
			expression = "";
		}
		return expression;
	}

	/**
	 * For a call, all accessors except the last lead to the target, and the last is invoked on it.
	 * Arguments are evaluated against the original context, not the target. A linked statement is
	 * then evaluated with the call's result as its context.
	 */
	private Object evalStatement(Statement statement, Object context) throws Exception {
		Object target = context;
		Object result;
		if (statement.isMethod) {
			target = this.resolve(statement, target, statement.accessor.size() - 1);
			result = this.invoke(context, target, statement.accessor.get(statement.accessor.size() - 1), statement.args);
		} else {
			result = this.resolve(statement, target);
		}
		if (statement.nextStatement != null) {
			this.log("processing next: " + statement.nextStatement);
			result = this.evalStatement(statement.nextStatement, result);
		}
		return result;
	}

	private Object invoke(Object context, Object obj, String name, ArrayList<Statement> args) throws Exception {
		this.log("invoke: %s on %s class:%s args: %s (%s)\n\n", name, obj, obj == null ? "" : obj.getClass().getName(), args == null ? 0 : args.size(), args == null ? "" : StringUtils.join(args));
		// A target or argument that resolved to null leaves the method unknown, so the call yields
		// null.
		if (obj == null) return null;
		// Without arguments, only a public method with exactly this name and no parameters
		// matches.
		if (args == null || args.size() == 0) {
			return obj.getClass().getMethod(name).invoke(obj);
		} else {
			ArrayList<Object> vals = new ArrayList<Object>();
			ArrayList<Class> classes = new ArrayList<Class>();
			// Parameter types are taken from the arguments' runtime classes and must match exactly
			// in getMethod. An Integer argument therefore does not find a method declared with int
			// or Object.
			for (Statement arg : args) {
				Object v = this.evalStatement(arg, context);
				if (v == null) return null;
				vals.add(v);
				classes.add(v.getClass());
				this.log("arg: %s val: %s class:%s\n\n", arg, v, v.getClass().getName());
			}
			return obj.getClass().getMethod(name, classes.toArray(new Class[0])).invoke(obj, vals.toArray());
		}
	}

	protected Object resolve(Statement statement, Object c) {
		return this.resolve(statement, c, statement.accessor.size());
	}

	/**
	 * Walks the first len accessor names from the context and stops at the first null, recording a
	 * warning and returning null. A name that is not found resolves to an empty String rather than
	 * null, so the walk continues on that String.
	 */
	protected Object resolve(Statement statement, Object c, int len) {
		for (int i = 0; i < len; i++) {
			c = this.resolve(statement.accessor.get(i), c);
			if (c == null) {
				warnings.add("#failed to bind expression: " + statement + " " + statement.accessor.get(i) + " result was null");
				break;
			}
		}
		return c;
	}

	public Object resolve(String name, Object ctx) {
		try {
			// Every "$" is removed before the global lookup, so "$app" looks up "app".
			if (name.startsWith("$")) {
				this.log("resolve: global %s", name);
				return this.global(name.replace("$", ""));
			}
			if (ctx instanceof DynamicObject) {
				DynamicObject dobj = (DynamicObject) ctx;
				// A DynamicObject that has neither the property nor the method falls through to
				// the Map, Bundle and reflection checks below.
				if (dobj.hasProp(name)) {
					this.log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s", name, dobj.prop(name), ctx, ctx.getClass().getName());
					return dobj.prop(name);
				} else if (dobj.hasMethod(name)) {
					this.log("RESOLVE: DynamicObject Prop %s -v: %s -ctx:%s %s", name, dobj.invoke(name), ctx, ctx.getClass().getName());
					return dobj.invoke(name);
				} else {
					this.log("RESOLVE: DynamicObject NOT FOUND %s -ctx:%s %s", name, ctx, ctx.getClass().getName());
				}
			}
			if (ctx instanceof Map) {
				Map map = (Map) ctx;
				if (map.containsKey(name)) {
					this.log("RESOLVE: MAP %s -v: %s -ctx:%s %s", name, map.get(name), ctx, ctx.getClass().getName());
					return map.get(name);
				} else {
					this.log("RESOLVE: MAP NOTFOUND %s  -ctx:%s %s", name, ctx, ctx.getClass().getName());
				}
			}
			if (ctx instanceof Bundle) {
				Bundle bundle = (Bundle) ctx;
				if (bundle.containsKey(name)) {
					this.log("RESOLVE: BUNDLE %s -v: %s -ctx:%s %s", name, bundle.get(name), ctx, ctx.getClass().getName());
					return bundle.get(name);
				} else {
					this.log("RESOLVE: BUNDLE NOTFOUND %s  -ctx:%s %s", name, ctx, ctx.getClass().getName());
				}
			}
			Method method = null;
			try {
				method = ctx.getClass().getMethod(name);
				// The log arguments are evaluated even though log does nothing, so the method runs
				// here and again at the return below; the getter branch and the DynamicObject
				// branches repeat calls in the same way.
				this.log("RESOLVE: Method %s -v: %s -ctx:%s %s", name, method.invoke(ctx), ctx, ctx.getClass().getName());
			} catch (NoSuchMethodException ex) {
				try {
					String getter = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
					method = ctx.getClass().getMethod(getter);
					this.log("RESOLVE: Getter(%s) %s -v: %s -ctx:%s %s", name, getter, method.invoke(ctx), ctx, ctx.getClass().getName());
				} catch (NoSuchMethodException ex2) {
				}
			}
			if (method != null) {
				return method.invoke(ctx);
			} else {
				try {
					Field f = ctx.getClass().getField(name);
					this.log("RESOLVE: Field %s -v: %s -ctx:%s %s", name, f.get(ctx), ctx, ctx.getClass().getName());
					return f.get(ctx);
				} catch (NoSuchFieldException ex) {
					this.log("expression %s was not not found in object: %s\n", name, ctx.getClass().getName());
				}
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Without a globals map, "app" matches in any case and "config" only exactly; other names give
	 * null.
	 */
	public Object global(String name) {
		if (globals != null) {
			return globals.get(name);
		} else {
			if (name.equalsIgnoreCase("app")) {
				return App.instance();
			} else if (name.equals("config")) {
				return App.config();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.expression;
	}

	/**
	 * The first call creates the map, which from then on replaces the built-in globals.
	 */
	public void addGlobals(String key, Object inst) {
		if (this.globals == null) {
			this.globals = new HashMap<String, Object>();
		}
		this.globals.put(key, inst);
	}

	public void log(String format, Object... objects) {
	}

	/**
	 * Shared placeholder-free instance used as the default for unset expressions.
	 */
	public static final Expression Empty = new Expression();
	public static final boolean DEBUG = false;

	/**
	 * A parse node holding an accessor chain. Argument nodes and chained nodes point back to their
	 * caller through parent, which lets parse climb back to the root.
	 */
	public static class Statement {
		public boolean isMethod = false;
		public boolean isArg = false;

		private boolean isLink;

		public ArrayList<String> accessor = new ArrayList<String>();
		public ArrayList<Statement> args;
		private Statement nextStatement;
		public String exp = "";
		public Statement parent;

		public Statement() {

		}

		public Statement(ArrayList<String> accessor) {
			this.accessor = accessor;
		}

		/**
		 * Returns the new argument so parsing continues inside it, unlike addArg(Statement), which
		 * returns this.
		 */
		public Statement addArg() {
			Statement arg = new Statement();
			arg.parent = this;
			arg.isArg = true;
			this.addArg(arg);
			return arg;
		}

		public Statement addArg(Statement arg) {
			if (this.args == null) {
				this.args = new ArrayList<Statement>();
			}
			this.args.add(arg);
			return this;
		}

		public void add(String part) {
			this.accessor.add(part);
		}

		@Override
		public String toString() {
			return this.exp;
		}

		/**
		 * The new statement is evaluated on this statement's result, and its parent link lets
		 * parse climb back to the root.
		 */
		public Statement link() {
			Statement link = new Statement();
			nextStatement = link;
			link.isLink = true;
			link.parent = this;
			return link;
		}
	}
}
