package com.obledex.app.compose.ui

/**
 * Define como a imagem vídeo vai ser exibida na tela.
 */
enum class VideoResizeMode {
    // Padrão: toda a imagem visível (pode ter letterbox)
    Fit,
    // Largura ocupa o viewport, altura pode crescer e sair da tela
    FixedWidth,
    // Altura ocupa o viewport, largura pode crescer e sair da tela
    FixedHeight,
    // Estica a imagem e ignora a aspect ratio
    Fill,
    // Cobre a tela sem distorção (corta se preciso)
    Zoom
}
