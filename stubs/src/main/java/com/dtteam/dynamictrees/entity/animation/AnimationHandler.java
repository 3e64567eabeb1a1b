package com.dtteam.dynamictrees.entity.animation;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;

/** Stand-in for Dynamic Trees' AnimationHandler: moves a falling tree each tick. */
public interface AnimationHandler {
    void handleMotion(FallingTreeEntity entity);
}
