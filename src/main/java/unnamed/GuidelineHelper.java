package unnamed;

public final class GuidelineHelper extends hd {
    public float guidePercent = -1.0F;
    public int beginMargin = -1;
    public int endMargin = -1;
    public tc anchor;
    public int orientation;
    public boolean dirty;

    /**
     * Starts at orientation 0 with anchor J; the R list and every Q slot hold only that anchor.
     */
    public GuidelineHelper() {
        anchor = J;
        orientation = 0;
        R.clear();
        R.add(anchor);
        int length = Q.length;

        for (int i = 0; i < length; ++i) {
            Q[i] = anchor;
        }
    }

    @Override
    public final boolean B() {
        // B and C both report the dirty flag, which setAnchorValue sets and the fixed-value path
        // in c clears.
        return dirty;
    }

    @Override
    public final boolean C() {
        return dirty;
    }

    @Override
    public final void R(yq system, boolean needsLayout) {
        if (T != null) {
            int value = yq.n(anchor);
            if (orientation == 1) {
                Y = value;
                Z = 0;
                M(T.l());
                P(0);
            } else {
                Y = 0;
                Z = value;
                P(T.r());
                M(0);
            }
        }
    }

    /**
     * Marks the widget dirty, so the next c call uses this fixed value instead of the margins or
     * percent.
     */
    public final void setAnchorValue(int value) {
        anchor.l(value);
        dirty = true;
    }

    public final void setOrientation(int orientation) {
        // No-op when the orientation is unchanged; otherwise R and every Q slot are rebuilt around
        // the new anchor.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            R.clear();
            if (this.orientation == 1) {
                anchor = I;
            } else {
                anchor = J;
            }

            R.add(anchor);
            int length = Q.length;

            for (int i = 0; i < length; ++i) {
                Q[i] = anchor;
            }
        }
    }

    @Override
    public final void c(yq system, boolean measured) {
        id container = (id) T;
        if (container != null) {
            // Orientation 1 uses parent sides 2 and 4 and checks p0[0]; orientation 0 uses sides 3
            // and 5 and checks p0[1]. A value of 2 there counts as wrap content.
            tc leftAnchor = container.j(2);
            tc rightAnchor = container.j(4);
            boolean parentWrapContent = T != null && T.p0[0] == 2;
            if (orientation == 0) {
                leftAnchor = container.j(3);
                rightAnchor = container.j(5);
                parentWrapContent = T != null && T.p0[1] == 2;
            }

            // The fixed value is used only when dirty and anchor.c are both set, and applies once,
            // because dirty is cleared afterwards.
            if (dirty && anchor.c) {
                b40 guidelineVar = system.k(anchor);
                system.d(guidelineVar, anchor.d());
                if (beginMargin != -1) {
                    if (parentWrapContent) {
                        system.f(system.k(rightAnchor), guidelineVar, 0, 5);
                    }
                } else if (endMargin != -1 && parentWrapContent) {
                    b40 right = system.k(rightAnchor);
                    b40 parentLeft = system.k(leftAnchor);
                    system.f(guidelineVar, parentLeft, 0, 5);
                    system.f(right, guidelineVar, 0, 5);
                }

                dirty = false;
            } else if (beginMargin != -1) {
                b40 guidelineLeft = system.k(anchor);
                b40 parentLeft = system.k(leftAnchor);
                system.e(guidelineLeft, parentLeft, beginMargin, 8);
                if (parentWrapContent) {
                    b40 right = system.k(rightAnchor);
                    system.f(right, guidelineLeft, 0, 5);
                }
            } else if (endMargin != -1) {
                b40 guidelineRight = system.k(anchor);
                b40 parentRight = system.k(rightAnchor);
                // An end margin is negated to place the guideline that far before the parent's
                // end.
                system.e(guidelineRight, parentRight, -endMargin, 8);
                if (parentWrapContent) {
                    b40 parentLeft = system.k(leftAnchor);
                    system.f(guidelineRight, parentLeft, 0, 5);
                    system.f(parentRight, guidelineRight, 0, 5);
                }
            } else if (guidePercent != -1.0F) {
                b40 guidelineLeft = system.k(anchor);
                b40 parentRight = system.k(rightAnchor);
                SolverRow row = system.l();
                // The row gives coefficient -1 to the guideline and guidePercent to the parent's
                // end anchor.
                row.variables.put(guidelineLeft, -1.0F);
                row.variables.put(parentRight, guidePercent);
                system.c(row);
            }

        }
    }

    @Override
    public final boolean d() {
        return true;
    }

    @Override
    public final tc j(int side) {
        // Returns the anchor only for the sides that match the orientation, null for other sides,
        // and throws a NullPointerException for side 0.
        switch (side) {
            case 0:
                throw null;
            case 2:
            case 4:
                if (orientation == 1) {
                    return anchor;
                }
                break;
            case 3:
            case 5:
                if (orientation == 0) {
                    return anchor;
                }
                break;
        }
        return null;
    }
}
