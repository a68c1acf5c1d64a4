/*
 * STAND-IN (part of the old javadoc launcher stand-in, see Main): the jdk.javadoc.doclet doclet
 * that Main gives the JDK's javadoc. It wraps the elements, types and doc comments of the parsed
 * sources in the com.sun.javadoc stand-in types and calls the old doclet's start(RootDoc).
 */
package com.sun.tools.javadoc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;
import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.util.TreePath;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

public class DocletHost implements Doclet {

  /** set by Main.execute for the run: the old doclet's start(RootDoc) and all options */
  static Method start;
  static String[][] options;

  private DocletEnvironment env;
  private Elements elements;

  public void init(Locale locale, Reporter reporter) {
  }

  public String getName() {
    return "DocletHost";
  }

  public Set<? extends Option> getSupportedOptions() {
    return Collections.emptySet();
  }

  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latest();
  }

  public boolean run(DocletEnvironment environment) {
    env = environment;
    elements = env.getElementUtils();
    try {
      return Boolean.TRUE.equals(start.invoke(null, new Root()));
    } catch (InvocationTargetException e) {
      e.getCause().printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return false;
  }

  /** the included classes, nested ones too, sorted by qualified name */
  private ClassDoc[] included(PackageElement inPackage) {
    TreeMap<String, TypeElement> found = new TreeMap<String, TypeElement>();
    List<TypeElement> todo = new ArrayList<TypeElement>(ElementFilter.typesIn(env.getIncludedElements()));
    while (!todo.isEmpty()) {
      TypeElement t = todo.remove(todo.size() - 1);
      if (!env.isIncluded(t) || (inPackage != null && !elements.getPackageOf(t).equals(inPackage)))
        continue;
      if (found.put(t.getQualifiedName().toString(), t) == null)
        todo.addAll(ElementFilter.typesIn(t.getEnclosedElements()));
    }
    ClassDoc[] result = new ClassDoc[found.size()];
    int i = 0;
    for (TypeElement t : found.values()) result[i++] = new ClassImpl(t);
    return result;
  }

  private Tag[] tags(Element e, String name) {
    List<Tag> result = new ArrayList<Tag>();
    DocCommentTree comment = e == null ? null : env.getDocTrees().getDocCommentTree(e);
    if (comment != null) {
      for (DocTree tree : comment.getBlockTags()) {
        // A name is matched against the tag name without its '@', so tags("@since") finds nothing
        // here. The old javadoc accepted the name with or without the leading '@'.
        if (tree instanceof BlockTagTree && ((BlockTagTree) tree).getTagName().equals(name)) {
          final String text = tree.toString().trim().substring(name.length() + 1).trim();
          result.add(new Tag() {
            public String text() { return text; }
            public String toString() { return "@" + name + " " + text; }
          });
        }
      }
    }
    return result.toArray(new Tag[result.size()]);
  }

  private static String typeName(TypeMirror t) {
    if (t.getKind() == TypeKind.ARRAY) return typeName(((ArrayType) t).getComponentType());
    if (t.getKind() == TypeKind.DECLARED)
      return ((TypeElement) ((DeclaredType) t).asElement()).getQualifiedName().toString();
    return t.toString();   // primitive, void, type variable or unresolved name
  }

  private static Type typeOf(final TypeMirror t) {
    return new Type() {
      public String qualifiedTypeName() { return typeName(t); }
      public String toString() { return t.toString(); }
    };
  }

  private class Root implements RootDoc {
    public String name() { return ""; }
    public Tag[] tags(String tagname) { return new Tag[0]; }
    public String[][] options() { return options.clone(); }
    public ClassDoc[] classes() { return included(null); }
  }

  private class PackageImpl implements PackageDoc {
    private final PackageElement p;
    PackageImpl(PackageElement p) { this.p = p; }
    public String name() { return p.getQualifiedName().toString(); }
    public Tag[] tags(String tagname) { return DocletHost.this.tags(p, tagname); }
    public ClassDoc[] allClasses() { return included(p); }
    public String toString() { return name(); }
  }

  private abstract class ElementImpl implements ProgramElementDoc {
    final Element e;
    ElementImpl(Element e) { this.e = e; }
    public String name() { return e.getSimpleName().toString(); }
    public Tag[] tags(String tagname) { return DocletHost.this.tags(e, tagname); }
    public PackageDoc containingPackage() { return new PackageImpl(elements.getPackageOf(e)); }
    public boolean isPublic() { return e.getModifiers().contains(Modifier.PUBLIC); }
    public boolean isProtected() { return e.getModifiers().contains(Modifier.PROTECTED); }
    public boolean isPrivate() { return e.getModifiers().contains(Modifier.PRIVATE); }
    public boolean isPackagePrivate() { return !isPublic() && !isProtected() && !isPrivate(); }
    public boolean isStatic() { return e.getModifiers().contains(Modifier.STATIC); }
    public String toString() { return e.toString(); }
  }

  private class ClassImpl extends ElementImpl implements ClassDoc {
    private final TypeElement t;
    ClassImpl(TypeElement t) { super(t); this.t = t; }

    public String name() {
      String pkg = elements.getPackageOf(t).getQualifiedName().toString();
      return pkg.isEmpty() ? qualifiedTypeName() : qualifiedTypeName().substring(pkg.length() + 1);
    }
    public String qualifiedTypeName() { return t.getQualifiedName().toString(); }
    public boolean isAbstract() { return t.getModifiers().contains(Modifier.ABSTRACT); }
    public Type superclassType() {
      return t.getSuperclass().getKind() == TypeKind.NONE ? null : typeOf(t.getSuperclass());
    }
    public ClassDoc superclass() {
      TypeMirror s = t.getSuperclass();
      return s.getKind() == TypeKind.DECLARED ? new ClassImpl((TypeElement) ((DeclaredType) s).asElement()) : null;
    }
    public boolean subclassOf(ClassDoc cd) {
      TypeMirror s = t.asType();
      while (s.getKind() == TypeKind.DECLARED) {
        TypeElement c = (TypeElement) ((DeclaredType) s).asElement();
        if (c.getQualifiedName().contentEquals(cd.qualifiedTypeName())) return true;
        s = c.getSuperclass();
      }
      return false;
    }
    public FieldDoc[] fields() {
      List<FieldDoc> r = new ArrayList<FieldDoc>();
      for (VariableElement v : ElementFilter.fieldsIn(t.getEnclosedElements()))
        if (v.getKind() == ElementKind.FIELD && env.isIncluded(v)) r.add(new FieldImpl(v));
      return r.toArray(new FieldDoc[r.size()]);
    }
    public MethodDoc[] methods() {
      List<MethodDoc> r = new ArrayList<MethodDoc>();
      for (ExecutableElement m : ElementFilter.methodsIn(t.getEnclosedElements()))
        if (env.isIncluded(m)) r.add(new MethodImpl(m));
      return r.toArray(new MethodDoc[r.size()]);
    }
    public ConstructorDoc[] constructors() {
      List<ConstructorDoc> r = new ArrayList<ConstructorDoc>();
      for (ExecutableElement m : ElementFilter.constructorsIn(t.getEnclosedElements()))
        if (env.isIncluded(m)) r.add(new ConstructorImpl(m));
      return r.toArray(new ConstructorDoc[r.size()]);
    }

    /** by qualified name, then nested in this class, in its package, its imports, java.lang */
    public ClassDoc findClass(String name) {
      TypeElement found = byName(name);
      for (TypeElement n : ElementFilter.typesIn(t.getEnclosedElements()))
        if (found == null && n.getSimpleName().contentEquals(name)) found = n;
      String pkg = elements.getPackageOf(t).getQualifiedName().toString();
      if (found == null && !pkg.isEmpty()) found = byName(pkg + "." + name);
      TreePath path = env.getDocTrees().getPath(t);
      if (path != null) {
        for (ImportTree i : path.getCompilationUnit().getImports()) {
          String q = i.getQualifiedIdentifier().toString();
          if (found == null && !i.isStatic() && q.endsWith("." + name)) found = byName(q);
          if (found == null && !i.isStatic() && q.endsWith(".*"))
            found = byName(q.substring(0, q.length() - 1) + name);
        }
      }
      if (found == null) found = byName("java.lang." + name);
      return found == null ? null : new ClassImpl(found);
    }
    private TypeElement byName(String name) {
      try {
        return elements.getTypeElement(name);
      } catch (RuntimeException e) {
        return null;
      }
    }
  }

  private class FieldImpl extends ElementImpl implements FieldDoc {
    FieldImpl(VariableElement v) { super(v); }
    public Type type() { return typeOf(e.asType()); }
  }

  private class ExecutableImpl extends ElementImpl implements ExecutableMemberDoc {
    ExecutableImpl(ExecutableElement m) { super(m); }
    public boolean isSynchronized() { return e.getModifiers().contains(Modifier.SYNCHRONIZED); }
    public Parameter[] parameters() {
      List<? extends VariableElement> ps = ((ExecutableElement) e).getParameters();
      Parameter[] r = new Parameter[ps.size()];
      for (int i = 0; i < r.length; i++) {
        final VariableElement p = ps.get(i);
        r[i] = new Parameter() {
          public String name() { return p.getSimpleName().toString(); }
          public Type type() { return typeOf(p.asType()); }
        };
      }
      return r;
    }
  }

  private class MethodImpl extends ExecutableImpl implements MethodDoc {
    MethodImpl(ExecutableElement m) { super(m); }
    public boolean isAbstract() { return e.getModifiers().contains(Modifier.ABSTRACT); }
    public Type returnType() { return typeOf(((ExecutableElement) e).getReturnType()); }
  }

  private class ConstructorImpl extends ExecutableImpl implements ConstructorDoc {
    ConstructorImpl(ExecutableElement m) { super(m); }
    public String name() { return e.getEnclosingElement().getSimpleName().toString(); }
  }
}
